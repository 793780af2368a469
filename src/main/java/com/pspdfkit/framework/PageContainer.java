package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the media of one page and the layout items given to it.
 */
public class PageContainer {
    @IntRange(from = 0) private final int pageIndex;
    /** Whether items have been handed out to the containers. */
    public boolean assigned;
    @NonNull public List<LayoutState> assignedItems = new ArrayList<>();

    public PageContainer(@IntRange(from = 0) int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Stops the request's media. */
    public void release(@NonNull PageRenderRequest request) {
        // Only clears the request's active flag; nothing else is released here.
        request.active = false;
    }
}
