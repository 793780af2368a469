package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Handles state of selections in the grid of pages.
 */
public final class PageSelectionManager {

    private boolean selectionMode;

    /**
     * Whether to skip updating the activated state of the page views.
     */
    public boolean activationSuppressed;

    /**
     * Holds weak references to the view holders of the pages, keyed by adapter position.
     * The view holders themselves know which page they are used for.
     */
    @NonNull
    final ViewHolderCache holders = new ViewHolderCache();

    /**
     * Contains the Positions of the pages that are currently selected.
     */
    @NonNull
    public final HashSet<Integer> selectedPositions = new HashSet<>();

    /**
     * Position of the page view to highlight once its view holder is bound, or -1 if none.
     */
    int pendingHighlightPosition = -1;

    @Nullable
    public ThumbnailGridRecyclerView.OnPageInteractionListener listener;

    /**
     * Sets whether this PageSelectionManager is now in Selection Mode or not.
     */
    public final void setSelectionMode(boolean selectionMode) {
        // Leaving selection mode clears the selection, which also refreshes the holders; entering
        // it only refreshes them so they show selection badges.
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            clearSelection();
        } else {
            refreshAllHolders();
        }
    }

    /**
     * Clears the current selection.
     */
    public final void clearSelection() {
        selectedPositions.clear();
        refreshAllHolders();
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
    }

    /**
     * Toggles the selection with the given Position in the selected Items List.
     * If it was previously selected, it will now be unselected and vice versa.
     */
    public final void toggleSelection(int position) {
        ThumbnailViewHolder holder = holders.getHolder(position);
        if (holder != null) {
            toggleHolderSelection(holder);
        } else {
            // Only holders seen at bind time can be toggled; a position whose holder is gone or
            // was rebound elsewhere is logged and left unchanged.
            Logger.log(1, "PSPDFKit.ThumbnailGridPageSelectionManager", "Could not toggle selection for view holder at position " + position + " since" +
                    "no view holder for that position was known.", new Object[0]);
        }
    }

    public final void toggleHolderSelection(@NonNull ThumbnailViewHolder holder) {
        // Outside selection mode toggling does nothing and the listener is not notified.
        if (selectionMode) {
            if (!selectedPositions.contains(holder.getAdapterPosition())) {
                selectedPositions.add(holder.getAdapterPosition());
            } else {
                selectedPositions.remove(holder.getAdapterPosition());
            }

            if (listener != null) {
                listener.onPageSelectionStateChanged();
            }

            updateHolder(holder);
        }
    }

    private void refreshAllHolders() {
        // The positions are gathered first because getHolder removes stale entries from the
        // SparseArray, which would shift indexes while looping over it.
        List<ThumbnailViewHolder> result = new ArrayList<>(holders.holdersByPosition.size());
        int[] positions = new int[holders.holdersByPosition.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = holders.holdersByPosition.keyAt(i);
        }

        for (final int position : positions) {
            final ThumbnailViewHolder holder = holders.getHolder(position);
            if (holder != null) {
                result.add(holder);
            }
        }

        for (ThumbnailViewHolder holder : result) {
            updateHolder(holder);
        }
    }

    /**
     * Update the given ThumbnailViewHolder.
     */
    final void updateHolder(@NonNull ThumbnailViewHolder holder) {
        // Badges animate only when the holder's mode differs from the manager's, so repeated
        // updates on an unchanged holder do not animate again.
        boolean selectionStateChanged = holder.selected != selectionMode;
        holder.selected = selectionMode;

        if (selectionStateChanged) {
            ThumbnailItemView itemView = (ThumbnailItemView) holder.itemView;
            boolean inSelectionMode = holder.selected;
            // The selection badge is made visible before animating, so it can animate in from
            // whatever alpha and scale it was left with.
            itemView.selectionBadge.setVisibility(View.VISIBLE);
            ThumbnailItemView.animateVisibility(itemView.defaultBadge, !inSelectionMode);
            if (inSelectionMode) {
                itemView.selectionBadge.animate().alpha(1.0F).setDuration(150L).scaleX(1.0F).scaleY(1.0F)
                        .setInterpolator(new OvershootInterpolator(10.0F)).start();
            } else {
                ThumbnailItemView.animateVisibility(itemView.selectionBadge, false);
            }
        }

        // A holder without a valid adapter position, such as one being removed, has no entry in
        // selectedPositions to reflect, so its activated state is left as is.
        if (holder.getAdapterPosition() >= 0 && !activationSuppressed) {
            boolean selected = selectedPositions.contains(holder.getAdapterPosition());
            // setActivated is called only when the state changes, which avoids needless redraws.
            if (((ThumbnailItemView) holder.itemView).isActivated() != selected) {
                ((ThumbnailItemView) holder.itemView).setActivated(selected);
            }
        }
    }

    /**
     * Holds weak references to the view holders, keyed by adapter position.
     */
    final class ViewHolderCache {
        final SparseArray<WeakReference<ThumbnailViewHolder>> holdersByPosition = new SparseArray<>();

        private ViewHolderCache() {
        }

        /**
         * Returns the holder for the given position, dropping entries whose holder is gone or was moved.
         */
        @Nullable
        final ThumbnailViewHolder getHolder(int position) {
            WeakReference<ThumbnailViewHolder> ref = holdersByPosition.get(position);
            if (ref != null) {
                ThumbnailViewHolder holder = ref.get();
                // A holder reused for another position no longer matches this key, so the entry is
                // dropped as well as one whose holder was collected.
                if (holder != null && holder.getAdapterPosition() == position) {
                    return holder;
                } else {
                    holdersByPosition.remove(position);
                    return null;
                }
            }

            return null;
        }
    }
}
