package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Stand-in for one entry of the native engine's document outline: its title, the page it goes
 * to (-1 for none) and its children.
 */
public final class NativeOutlineElement {
    @NonNull public final String title;
    public final int pageIndex;
    @NonNull public final List<NativeOutlineElement> children;

    NativeOutlineElement(@NonNull String title, int pageIndex, @NonNull List<NativeOutlineElement> children) {
        this.title = title;
        this.pageIndex = pageIndex;
        this.children = children;
    }
}
