package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * A drag and drop callback that can be added to a RecyclerView to enable drag and drop of the items.
 *
 * The listener will be notified of important events during the drag and drop.
 */
public final class ThumbnailDragCallback extends ItemTouchHelper.Callback {

    @NonNull
    private final ItemDragListener dragListener;

    public ThumbnailDragCallback(@NonNull ItemDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed in all four directions for the grid; a swipe direction of 0 disables
        // swiping.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start on a long press, which ThumbnailViewHolder also consumes to notify the
        // listener.
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // We don't support reordering between different types of elements.
        if (source.getItemViewType() != target.getItemViewType()) {
            // Returning false tells ItemTouchHelper the move did not happen, so the listener is
            // not told.
            return false;
        }

        dragListener.onItemMoved(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // We are not supporting swipe gestures on our items as they don't make
        // sense on our items.
        // This is a no-op stub, it should never be called, since we don't support swipes.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A non-idle state is the start of a drag; the end is reported from clearView instead,
        // since a holder is passed there.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            dragListener.onDragStarted(viewHolder);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called after the superclass resets the view, so the listener sees the item in its final
        // resting state.
        dragListener.onDragEnded(viewHolder);
    }
}
