/*
 * The adapter keeps its own copy of the list plus a list of selected Signature objects, and holder
 * positions index into the copy. A click with nothing selected hands that signature to the
 * listener; otherwise, and on every long click, toggleSelection flips it. toggleSelection sets the
 * tapped row's checked state directly and calls the listener only when the selection goes from
 * empty to one or from one to empty. Other rows get their checked state from onBindViewHolder
 * after setSignatures or clearSelection rebinds everything.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.signatures.Signature;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of saved signatures. A tap picks a signature; a long press selects it, and while some
 * are selected a tap selects or deselects.
 */
public final class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.SignatureViewHolder> {

    /** Hears what is done with the list. */
    public interface SignatureAdapterListener {
        /** The signature was picked (to sign with). */
        void notifySignatureRemoved(@NonNull Signature signature);

        /** A first signature was selected. */
        void onSelectionSingle();

        /** The last signature was deselected. */
        void onSelectionEmpty();
    }

    /**
     * May be null; every call checks it, so without a listener picks and selection changes are
     * simply not reported.
     */
    @Nullable SignatureAdapterListener listener;
    @NonNull List<Signature> signatures = new ArrayList<>();
    @NonNull List<Signature> selectedSignatures = new ArrayList<>();

    public void setSignatures(@NonNull List<Signature> signatures) {
        // Copied, so later changes to the caller's list don't change the rows until setSignatures
        // is called again.
        this.signatures = new ArrayList<>(signatures);
        // Drops selected signatures that are no longer in the list (compared with equals); the
        // listener isn't told if this empties the selection.
        selectedSignatures.retainAll(this.signatures);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Unlike deselecting the last row by tap, this doesn't call onSelectionEmpty.
        selectedSignatures.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return signatures.size();
    }

    @NonNull
    @Override
    public SignatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SignatureListItemView itemView = new SignatureListItemView(parent.getContext());
        // Each row fills the width and is 80dp high.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(parent.getContext(), 80)));
        return new SignatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SignatureViewHolder holder, int position) {
        Signature signature = signatures.get(position);
        holder.listItem.setSignature(signature);
        // Checked when an equal signature is in the selection, so rebinding restores the check
        // marks.
        holder.listItem.setChecked(selectedSignatures.contains(signature));
    }

    private void toggleSelection(@NonNull SignatureViewHolder holder) {
        Signature signature = signatures.get(holder.getAdapterPosition());
        // remove returns true only if the signature was selected, which decides between
        // deselecting and selecting.
        if (selectedSignatures.remove(signature)) {
            holder.listItem.setChecked(false);
            if (selectedSignatures.isEmpty() && listener != null) {
                listener.onSelectionEmpty();
            }
        } else {
            selectedSignatures.add(signature);
            holder.listItem.setChecked(true);
            // Size 1 right after adding means the selection was empty before, so onSelectionSingle
            // fires once per new selection.
            if (selectedSignatures.size() == 1 && listener != null) {
                listener.onSelectionSingle();
            }
        }
    }

    final class SignatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @NonNull final SignatureListItemView listItem;

        SignatureViewHolder(@NonNull SignatureListItemView itemView) {
            super(itemView);
            this.listItem = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or not laid out yet; taps on it are
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (!selectedSignatures.isEmpty()) {
                toggleSelection(this);
            } else if (listener != null) {
                listener.notifySignatureRemoved(signatures.get(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                toggleSelection(this);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
