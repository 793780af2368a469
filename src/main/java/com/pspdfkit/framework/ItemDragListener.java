package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Notifies listeners of different drag events to specific items
 */
public interface ItemDragListener {
    /**
     * Called when a drag action is started.
     *
     * @param item  Item that was dragged.
     */
    void onDragStarted(@NonNull RecyclerView.ViewHolder item);

    /**
     * Called when an item has been moved.
     * @param origin  The item that has been moved.
     * @param target  The target of the drag.
     */
    void onItemMoved(@NonNull RecyclerView.ViewHolder origin, @NonNull RecyclerView.ViewHolder target);

    /**
     * Called when a drag action is ended.
     *
     * @param item  Item that was dragged.
     */
    void onDragEnded(@NonNull RecyclerView.ViewHolder item);
}
