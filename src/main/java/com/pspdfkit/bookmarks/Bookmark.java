package com.pspdfkit.bookmarks;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * A bookmark of a page of a document, with an optional name.
 */
public final class Bookmark {
    /**
     * A fresh random UUID per object, so two bookmarks with the same name and page still have
     * different ids.
     */
    @NonNull private final String uuid = UUID.randomUUID().toString();
    @Nullable private final String name;
    private final int pageIndex;

    /**
     * name may be null for an unnamed bookmark.
     */
    public Bookmark(@Nullable String name, @IntRange(from = 0) int pageIndex) {
        this.name = name;
        this.pageIndex = pageIndex;
    }

    /** Identifies the bookmark, whatever its name and page. */
    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
