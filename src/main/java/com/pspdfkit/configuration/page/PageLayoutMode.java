package com.pspdfkit.configuration.page;

/**
 * Whether single pages or facing page pairs are shown.
 */
public enum PageLayoutMode {
    /** One page at a time. */
    SINGLE,
    /** Facing pages, always. */
    DOUBLE,
    /** Facing pages in landscape on screens at least 540 dp wide, otherwise single pages. */
    AUTO
}
