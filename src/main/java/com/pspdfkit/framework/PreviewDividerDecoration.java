/*
 * Draws a themed list divider below the annotation preview at the top of a property inspector. The
 * constructor loads the theme's listDivider drawable once. getItemOffsets reserves the divider's
 * intrinsic height below each shape, ink or free-text preview view. onDrawOver paints the divider
 * into that space, but only under the first inspector view, only when that view is a preview, and
 * only when another view follows it. When the theme supplies no divider, no offset is added and
 * drawing is left to the base class.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

public final class PreviewDividerDecoration extends PropertyInspector.ItemDecoration {

    @Nullable private Drawable divider;

    public PreviewDividerDecoration(@NonNull final Context context) {
        // A null AttributeSet makes this resolve listDivider from the context theme alone. The
        // TypedArray is recycled right after reading, so it must not be used later.
        final TypedArray a = context.obtainStyledAttributes(null, new int[] {android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public final void getItemOffsets(
            @NonNull final Rect outRect,
            @NonNull final PropertyInspectorView view,
            @NonNull final PropertyInspector parent) {
        super.getItemOffsets(outRect, view, parent);

        // Without a divider drawable there is no extra offset.
        if (divider == null) {
            return;
        }

        // Only handle these view types
        if (!isPreviewInspectorView(view)) {
            return;
        }

        // Only the bottom edge is set, so space opens under the preview while the other edges keep
        // what the base call gave. For example, a 2px divider makes outRect.bottom 2.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public final void onDrawOver(@NonNull final Canvas c, @NonNull final PropertyInspector parent) {
        // Without a divider drawable, defer to the default drawing.
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        final int paddingLeft = parent.getPaddingLeft();
        // Despite its name, this is the right edge's x coordinate: a width of 500 with right
        // padding 16 gives 484.
        final int paddingRight = parent.getWidth() - parent.getPaddingRight();

        // There needs to be at least one subView that isn't the preview view.
        if (parent.getInspectorViewCount() <= 1) {
            // With no views or only the preview, nothing follows, so no divider is drawn. A count
            // of 0 also returns here, before getInspectorView(0) runs.
            return;
        }

        // Only handle these view types
        final PropertyInspectorView view = parent.getInspectorView(0);
        if (!isPreviewInspectorView(view)) {
            return;
        }

        // The divider starts at the preview's bottom edge, inside the space getItemOffsets
        // reserved. A bottom of 120 and an intrinsic height of 2 give bounds from y 120 to 122.
        final int top = view.getView().getBottom();
        divider.setBounds(paddingLeft, top, paddingRight, top + divider.getIntrinsicHeight());
        divider.draw(c);
    }

    private static boolean isPreviewInspectorView(@NonNull final PropertyInspectorView view) {
        return view instanceof ShapeAnnotationPreviewInspectorView
                || view instanceof InkAnnotationPreviewInspectorView
                || view instanceof FreeTextAnnotationPreviewInspectorView;
    }
}
