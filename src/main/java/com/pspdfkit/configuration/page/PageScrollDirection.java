package com.pspdfkit.configuration.page;

/**
 * Direction in which the pages of a document are scrolled.
 */
public enum PageScrollDirection {
    /** Pages are laid out side by side. */
    HORIZONTAL,
    /** Pages are laid out top to bottom. */
    VERTICAL
}
