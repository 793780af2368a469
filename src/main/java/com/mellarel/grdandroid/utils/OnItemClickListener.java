package com.mellarel.grdandroid.utils;

/**
 * Receives the item behind a clicked or long-clicked list row.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item);

    /**
     * Implementers must handle both; each call gets the row's item as T.
     */
    void onItemLongClick(T item);
}
