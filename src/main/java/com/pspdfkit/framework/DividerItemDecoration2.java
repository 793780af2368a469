/*
 * Draws the theme's listDivider drawable between the items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves one divider's thickness before each item except
 * adapter position 0. onDrawOver then paints the divider into that gap, above (vertical) or left
 * of (horizontal) every child after the first one on screen. Both passes read the orientation
 * through getOrientation2, which throws for any other layout manager. If the theme has no divider,
 * neither pass adds space or draws anything.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} which renders dividing lines between list items, intended for use with {@link LinearLayoutManager}.
 */
public final class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration2(Context context) {
        // Reads one theme attribute, so index 0 of the TypedArray is listDivider; the array is
        // recycled as soon as the drawable is taken.
        final TypedArray a = context.obtainStyledAttributes(null, new int[] { android.R.attr.listDivider });
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) return;
        // Gets no gap at position 0, and none either for a view whose adapter position is unknown
        // (NO_POSITION, -1).
        if (parent.getChildAdapterPosition(view) <= 0) return;
        if (getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
            // Only top or left is set: with a 2px-high divider, every item after the first moves
            // down by 2px in a vertical list.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // Initialization needed to satisfy the compiler
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int size;
        int orientation = getOrientation2(parent);
        int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            if (childCount == 1) {
                // Special case, we can't intercept the space above a view when it is the only view
                // So, when there is only one view, we draw its divider at the bottom instead!
                View child = parent.getChildAt(0);
                bottom = child.getBottom();
                top = bottom - size;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
                return;
            }
        } else {
            // HORIZONTAL
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Starts at 1 because child 0 has no gap reserved above it. Each later child gets its
        // divider in the strip just above its top margin: top=100, topMargin=8 and size=2 give
        // bounds 92 to 94.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getTop() - params.topMargin;
                bottom = top + size;
            } else {
                // HORIZONTAL
                left = child.getLeft() - params.leftMargin;
                right = left + size;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // In vertical lists the last child also gets a divider at its bottom
            if (orientation == LinearLayoutManager.VERTICAL && i == childCount - 1) {
                // No offset was reserved below the last child, so this divider is drawn inside the
                // child's own bounds, from bottom - size to bottom.
                bottom = child.getBottom();
                top = bottom - size;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Runs on every offset and draw pass, so a non-linear layout manager makes layout or drawing
     * throw IllegalStateException.
     */
    private static int getOrientation2(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
