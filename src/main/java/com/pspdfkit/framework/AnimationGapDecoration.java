/*
 * Fills the band left empty between list rows while the item animator moves them after a swipe. It
 * reads the action state that SwipeCallback records in onChildDraw, so it needs the same
 * SwipeCallback instance that drives the list's ItemTouchHelper. It draws only when gapPaint is
 * set, that state is a swipe and the parent's animator is running.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public final class AnimationGapDecoration extends RecyclerView.ItemDecoration {
    @NonNull private final SwipeCallback callback;

    @Nullable
    public Paint gapPaint;

    public AnimationGapDecoration(@NonNull SwipeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (gapPaint == null) {
            return;
        }
        if (callback.actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }

        if (!parent.getItemAnimator().isRunning()) {
            return;
        }

        // While the item animation runs after a swipe, the gap between the
        // moving views is filled with the gap paint.
        final int childCount = parent.getLayoutManager().getChildCount();
        View v1 = null, v2 = null;
        // v1 ends as the last child shifted up and v2 as the first child shifted down, so the band
        // lies between the rows that close the gap.
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getLayoutManager().getChildAt(i);
            if (child.getTranslationY() < 0)
                v1 = child;
            else if (child.getTranslationY() > 0 && v2 == null)
                v2 = child;
        }

        int y1 = 0, y2 = 0;
        // Example: v1 bottom 200 with translation -50 and v2 top 300 with translation +40 give a
        // band from 150 to 340.
        if (v1 != null && v2 != null) {
            y1 = v1.getBottom() + (int)v1.getTranslationY();
            y2 = v2.getTop() + (int)v2.getTranslationY();
        } else if (v1 != null) {
            y1 = v1.getBottom() + (int)v1.getTranslationY();
            y2 = v1.getBottom();
        } else if (v2 != null) {
            y1 = v2.getTop();
            y2 = v2.getTop() + (int)v2.getTranslationY();
        }

        // If neither row was found, y1 and y2 stay 0 and the rectangle has no height.
        final int width = parent.getWidth();
        c.drawRect(0, y1, width, y2, gapPaint);
    }
}
