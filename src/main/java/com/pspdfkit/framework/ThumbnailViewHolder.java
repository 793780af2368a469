/*
 * View holder for one page thumbnail that registers itself with the shared PageSelectionManager
 * each time it is bound. On binding it also applies any pending highlight for its position and
 * updates its badges and activated state. While the holder is in selection mode, a tap toggles the
 * page's selection. Outside selection mode, taps and long presses go to the page interaction
 * listener.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PdfViewHolderBindDirtyReporter;
import android.view.View;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * View holder holding one ThumbnailItemView.
 */
public final class ThumbnailViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {

    @Nullable
    public Bitmap thumbnail;

    @Nullable
    public Disposable pendingDisposable;

    @Nullable
    public final ThumbnailGridRecyclerView.OnPageInteractionListener listener;

    @NonNull
    public final PageSelectionManager selectionManager;

    /**
     * Whether this view holder is currently shown in selection mode.
     */
    boolean selected = false;

    public ThumbnailViewHolder(@NonNull View itemView, @Nullable ThumbnailGridRecyclerView.OnPageInteractionListener listener, @NonNull PageSelectionManager selectionManager) {
        super(itemView);
        this.listener = listener;
        this.selectionManager = selectionManager;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected final void onViewHolderBindDirty() {
        PageSelectionManager.ViewHolderCache holders = selectionManager.holders;
        // The manager keeps only a weak reference keyed by the current adapter position, and drops
        // the entry later if the holder is collected or its position no longer matches.
        holders.holdersByPosition.put(getAdapterPosition(), new WeakReference<>(this));
        // Apply a pending highlight once the holder for that position is bound.
        if (selectionManager.pendingHighlightPosition != -1 && getAdapterPosition() == selectionManager.pendingHighlightPosition) {
            ((ThumbnailItemView) itemView).setHighlighted(true);
            // Reset so the highlight is applied on this bind only, not on later rebinds of the
            // same position.
            selectionManager.pendingHighlightPosition = -1;
        }
        // Brings the badges and activated state in line with the manager's current mode and
        // selected positions.
        selectionManager.updateHolder(this);
    }

    @Override
    public final void onClick(View v) {
        // selected mirrors the manager's selection mode as set in updateHolder, not whether this
        // page itself is selected.
        if (selected) {
            selectionManager.toggleHolderSelection(this);
            if (listener != null) {
                listener.onPageSelectionStateChanged();
            }
        } else if (listener != null) {
            listener.onPageClick(getAdapterPosition());
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!selected && listener != null) {
            listener.onPageLongClick(getAdapterPosition());
        }
        // Returning true consumes the long press, so it is not also handled as a click; in
        // selection mode it is consumed without any other effect.
        return true;
    }
}
