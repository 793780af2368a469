package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.framework.HeightConstrained;
import com.pspdfkit.framework.InspectorItemStyle;

import java.util.List;

/**
 * The property inspector: a title above the pickers ({@link PropertyInspectorView}s) of the
 * properties of an annotation, as high as they are, to be shown in a bottom sheet. The title is the
 * handle that drags the sheet.
 */
public class PropertyInspector extends LinearLayout implements HeightConstrained {
    /**
     * This is child 0 of the layout. setInspectorViews keeps it and replaces only the views after
     * it.
     */
    @NonNull private final TextView titleView;

    public PropertyInspector(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        titleView = new TextView(context);
        // This id marks the title as the bottom sheet's drag-to-resize view, which is what makes
        // it the handle that drags the sheet.
        titleView.setId(R.id.pspdf__bottom_sheet_drag_to_resize_view);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(style.padding, 0, style.padding, 0);
        titleView.setTextColor(style.textColor);
        // The size is taken as pixels, so style.textSize must already be in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, style.itemHeight));
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }

    /** Shows the pickers, in their order, in place of those shown before. */
    public void setInspectorViews(@NonNull List<PropertyInspectorView> views) {
        // Removes everything after the title. When only the title is present the count is 0 and
        // nothing is removed.
        removeViews(1, getChildCount() - 1);
        for (PropertyInspectorView view : views) {
            addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The height of the title and all the pickers. */
    @Override
    public int getSuggestedHeight() {
        // Sums measured heights, so any child not yet measured adds 0.
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            height += getChildAt(i).getMeasuredHeight();
        }
        return height;
    }

    @Override
    public int getMinimumHeight() {
        // The title's fixed height of one item, so at the smallest height the title still shows.
        return titleView.getLayoutParams().height;
    }

    @Override
    public int getMaximumHeight() {
        return getSuggestedHeight();
    }

    @Override
    public boolean isResizable() {
        // The sheet is not resized by hand; the minimum and maximum come from the content.
        return false;
    }
}
