package com.pspdfkit.framework;

/**
 * Told that a page's content changed, so that it is drawn again.
 */
public interface PageUpdatedDispatcher {
    /**
     * Only the page with this index is drawn again.
     */
    void notifyPageUpdated(int pageIndex);
}
