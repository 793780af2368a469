package com.pspdfkit.document;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.TreeAdapter;
import com.pspdfkit.framework.jni.NativeOutlineElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An entry of the document's outline: a title, the page it goes to (-1 for none) and the entries
 * below it. As a node of an outline list it knows how many of its descendants the list hides.
 */
public final class OutlineElement implements TreeAdapter.TreeNode {
    @NonNull private final String title;
    private final int pageIndex;
    @NonNull private final List<OutlineElement> children;
    private int hiddenChildCount;

    OutlineElement(@NonNull NativeOutlineElement element) {
        title = element.title;
        pageIndex = element.pageIndex;
        // Builds the whole subtree at once, recursing through fromNative one level at a time.
        children = fromNative(element.children);
    }

    /** The outline entries made from the engine's. */
    @NonNull
    public static List<OutlineElement> fromNative(@NonNull List<NativeOutlineElement> elements) {
        List<OutlineElement> outline = new ArrayList<>(elements.size());
        for (NativeOutlineElement element : elements) {
            outline.add(new OutlineElement(element));
        }
        // Unmodifiable, so the outline keeps the shape the engine gave it.
        return Collections.unmodifiableList(outline);
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    @Override
    public List<OutlineElement> getChildren() {
        return children;
    }

    @Override
    public boolean isExpandable() {
        // False until setChildCount gives a count above 0.
        return hiddenChildCount > 0;
    }

    @Override
    public void setChildCount(int childCount) {
        // The count is kept as the number of hidden descendants, and isExpandable depends on it
        // alone.
        hiddenChildCount = childCount;
    }
}
