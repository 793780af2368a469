package com.pspdfkit.framework;

/** Something drawn for a page that holds resources until the page is released. */
public interface Renderable {
    /** Frees what was held for drawing. */
    void onRelease();
}
