package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * The container of a PDF activity's toolbar; its last child is where popups of the toolbar's items
 * are anchored when the item's own view can't be found.
 */
public class ToolbarCoordinatorLayout extends FrameLayout {
    /**
     * With only this constructor, the layout can be created in code but not inflated from XML
     * attributes.
     */
    public ToolbarCoordinatorLayout(@NonNull Context context) {
        super(context);
    }
}
