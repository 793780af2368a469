/*
 * Shows bookmarks in a RecyclerView and applies drag-reorder and swipe-delete events that come in
 * through SwipeListener's moveItem and removeItem. Drags only reorder the local bookmarks list and
 * set hasPendingMoves. The full new order goes to BookmarkListener.onBookmarkMoved when reorder
 * mode is switched off, or before a row is deleted. A row is deleted only when the listener's
 * onBookmarkDelete returns true. A named bookmark shows its name above its page number; an unnamed
 * one shows only the page number.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Collections;
import java.util.List;

public final class BookmarkAdapter extends RecyclerView.Adapter implements SwipeCallback.SwipeListener {
    /**
     * Also marks reorder mode; only setReorderMode changes it.
     */
    private boolean dragHandleVisible = false;
    /**
     * Set by moveItem and cleared when reorder mode starts; reportOrder itself leaves it set.
     */
    private boolean hasPendingMoves = false;
    @Nullable
    private BookmarkListener listener;
    @NonNull
    private Context context;
    /**
     * Starts as the empty list. moveItem and removeItem change the assigned list in place, so it
     * must be mutable.
     */
    @NonNull
    public List<Bookmark> bookmarks;
    @ColorInt
    public int backgroundColor;
    @ColorInt
    public int titleColor;
    @ColorInt
    public int subtitleColor;

    public BookmarkAdapter(@NonNull Context context, @Nullable BookmarkListener listener) {
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        // Ids come from getItemId, so a row keeps its id when it is moved.
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.bookmarks.size();
    }

    @Override
    public final long getItemId(int position) {
        // Derived from the bookmark's UUID, so the id follows the bookmark across reorders.
        return (long)this.bookmarks.get(position).getUuid().hashCode();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookmarkViewHolder viewHolder = (BookmarkViewHolder)holder;
        Bookmark bookmark = this.bookmarks.get(position);
        String name = bookmark.getName();
        // An unnamed bookmark shows its page in the vertically centred title and hides the
        // subtitle. Page index 0 is shown as page 1.
        if (name == null) {
            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.titleView.setText(AccessibilityUtils.getString(this.context, R.string.pspdf__annotation_list_page, viewHolder.titleView, bookmark.getPageIndex() + 1));
            viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(bookmark.getName());
            viewHolder.subtitleView.setText(AccessibilityUtils.getString(this.context, R.string.pspdf__annotation_list_page, viewHolder.subtitleView, bookmark.getPageIndex() + 1));
            viewHolder.titleView.setGravity(Gravity.BOTTOM);
            viewHolder.subtitleView.setGravity(Gravity.TOP);
        }

        viewHolder.itemView.setBackgroundColor(this.backgroundColor);
        viewHolder.titleView.setTextColor(this.titleColor);
        viewHolder.subtitleView.setTextColor(this.subtitleColor);
        // Drag handles show only in reorder mode; setReorderMode rebinds every row when the mode
        // changes.
        viewHolder.dragHandle.setVisibility(this.dragHandleVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void moveItem(int fromPosition, int toPosition) {
        int i;
        // Adjacent swaps shift the rows in between by one. Moving from 1 to 3 in [A,B,C,D] gives
        // [A,C,B,D] and then [A,C,D,B]. When the two positions are equal no swap happens, but the
        // move is still notified and marked as pending.
        if (fromPosition < toPosition) {
            for(i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.bookmarks, i, i + 1);
            }
        } else {
            for(i = fromPosition; i > toPosition; --i) {
                Collections.swap(this.bookmarks, i, i - 1);
            }
        }

        this.notifyItemMoved(fromPosition, toPosition);
        this.hasPendingMoves = true;
    }

    @Override
    public final void removeItem(int position) {
        // Pending moves are reported before the deletion, so the reported order still includes the
        // bookmark being deleted.
        if (this.hasPendingMoves) {
            this.reportOrder();
        }

        Bookmark bookmark = this.bookmarks.get(position);
        // With no listener, the bookmark is never deleted.
        if (this.listener != null ? this.listener.onBookmarkDelete(bookmark) : false) {
            this.bookmarks.remove(position);
            this.notifyItemRemoved(position);
        } else {
            // A refused row is bound again, which brings it back from where the swipe left it.
            this.notifyItemChanged(position);
        }
    }

    /**
     * Does nothing if the mode is unchanged. Entering the mode clears pending moves; leaving it
     * reports the order if any drag happened.
     */
    public final void setReorderMode(boolean active) {
        if (active != this.dragHandleVisible) {
            this.dragHandleVisible = active;
            // Rebinds all rows so their drag handles appear or disappear.
            this.notifyDataSetChanged();
            if (active) {
                this.hasPendingMoves = false;
            } else {
                if (this.hasPendingMoves) {
                    this.reportOrder();
                }

            }
        }
    }

    /**
     * Reports every bookmark with its current index, not just the moved ones; [A,C,D,B] gives
     * (A,0), (C,1), (D,2), (B,3).
     */
    private void reportOrder() {
        if (this.listener != null) {
            for(int i = 0; i < this.bookmarks.size(); ++i) {
                this.listener.onBookmarkMoved(this.bookmarks.get(i), i);
            }
        }

    }

    /**
     * Inner class so the click handler can read the adapter's listener and bookmarks.
     */
    public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public final TextView titleView;
        @NonNull
        public final TextView subtitleView;
        @NonNull
        public final ImageView dragHandle;

        BookmarkViewHolder(View view) {
            super(view);
            this.titleView = (TextView)view.findViewById(R.id.pspdf__bookmark_list_item_title);
            this.subtitleView = (TextView)view.findViewById(R.id.pspdf__bookmark_list_item_subtext);
            this.dragHandle = (ImageView)view.findViewById(R.id.pspdf__bookmark_list_drag_handle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    if (listener != null) {
                        int adapterPosition = getAdapterPosition();
                        // NO_POSITION means the row has been removed or is waiting for layout, so
                        // the click is ignored.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onBookmarkClick(bookmarks.get(adapterPosition), adapterPosition);
                        }
                    }
                }
            });
        }
    }

    public interface BookmarkListener {
        void onBookmarkClick(@NonNull Bookmark bookmark, int position);

        void onBookmarkMoved(@NonNull Bookmark bookmark, int position);

        boolean onBookmarkDelete(@NonNull Bookmark bookmark);
    }
}
