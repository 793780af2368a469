package com.pspdfkit.configuration.page;

/**
 * How a page is scaled to the view at base zoom.
 */
public enum PageFitMode {
    /** The whole page fits into the view. */
    FIT_TO_SCREEN,
    /** The page fills the width of the view. */
    FIT_TO_WIDTH
}
