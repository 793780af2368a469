package com.pspdfkit.configuration.page;

/**
 * Whether scrolling snaps to one page (or page pair) at a time.
 */
public enum PageScrollMode {
    /** Scrolling moves one page (or pair) at a time. */
    PER_PAGE,
    /** Pages scroll freely. */
    CONTINUOUS
}
