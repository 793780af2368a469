/*
 * Configures ItemTouchHelper for rows shown by BookmarkAdapter view holders. When swipeEnabled is
 * set, rows drag up or down to reorder and swipe left to be removed, and both are forwarded to
 * SwipeListener. While a row is swiped left, the optional background and icon are drawn behind it.
 * The last action state is recorded for AnimationGapDecoration.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeCallback extends ItemTouchHelper.Callback {

    public interface SwipeListener {
        void removeItem(int position);
        void moveItem(int fromPosition, int toPosition);
    }

    @NonNull private final SwipeListener listener;

    @Nullable
    public Paint background;

    @Nullable
    public Drawable icon;

    public boolean swipeEnabled = false;

    /**
     * Package-private so AnimationGapDecoration can read it; updated on every onChildDraw.
     */
    int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

    public SwipeCallback(@NonNull SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag up or down and swipe left only when enabled; zero flags otherwise, so no movement
        // is allowed.
        if (this.swipeEnabled) {
            return makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // The positions passed on are the adapter positions at the time of the move; returning
        // true tells ItemTouchHelper the move took place.
        listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        this.actionState = actionState;

        // Only leftward offsets on bookmark view holders get the background and icon.
        if (dX < 0 && viewHolder instanceof BookmarkAdapter.BookmarkViewHolder) {
            final BookmarkAdapter.BookmarkViewHolder vh = (BookmarkAdapter.BookmarkViewHolder)viewHolder;
            if (background != null) {
                c.drawRect(vh.itemView.getLeft(), vh.itemView.getTop(),
                           vh.itemView.getRight(), vh.itemView.getBottom(), background);
            }

            if (icon != null) {
                // Despite its name, iconTop is the row's vertical centre; the icon is centred on
                // it and placed 8 dp from the row's right edge.
                final int iconTop = vh.itemView.getTop() + ((vh.itemView.getHeight()) / 2);
                final int iconMargin = ViewUtils.dpToPx(recyclerView.getContext(), 8);
                icon.setBounds(vh.itemView.getRight() - icon.getIntrinsicWidth() - iconMargin, iconTop - (icon.getIntrinsicHeight() / 2),
                        vh.itemView.getRight() - iconMargin, iconTop + (icon.getIntrinsicHeight() / 2));
                icon.draw(c);
            }
        }

        // The base class applies the dX and dY translation, so the row slides over what was drawn
        // here.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Reports the swiped row's adapter position for removal.
        listener.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

}
