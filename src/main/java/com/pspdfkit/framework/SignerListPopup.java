/*
 * Shows signers from a map keyed by identifier as a vertical list inside a card, with the selected
 * signer first. setSigners copies the map entries into a list, and setSelectedSignerIdentifier
 * records the chosen key. Both then call refreshSigners, which sorts that list in place and makes
 * the adapter rebind every row. The adapter gives the top row a SelectedSignerView whenever a
 * selection is set, and forwards row taps and delete taps to the optional SignerListListener.
 * setSigners must run before the selection changes, because refreshSigners sorts the list without
 * checking it for null.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SignerListPopup extends CardView {

    /**
     * Package-private so the adapter's click handlers can read it at tap time; while it is null,
     * taps do nothing.
     */
    @Nullable SignerListListener listener;

    private SignerAdapter adapter;
    /**
     * Null until setSigners runs. refreshSigners reorders it in place, and the adapter reads rows
     * from it by position.
     */
    private List<Map.Entry<String, Signer>> signers;

    /**
     * When this is non-null, row 0 uses the selected view type; null means every row is a plain
     * item.
     */
    @Nullable private String selectedSignerIdentifier;

    public SignerListPopup(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pspdf__signerRecyclerList);

        adapter = new SignerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts unbounded, so in UNSPECIFIED mode the rounded-up width is never capped.
        int maxWidth = Integer.MAX_VALUE;
        int parentSize = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // The first pass only finds the natural width; the final measure happens below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();

        switch (mode) {
            case MeasureSpec.EXACTLY:
                maxWidth = measuredWidth;
                break;
            case MeasureSpec.AT_MOST:
                maxWidth = parentSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        int widthMultiple = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_width_multiple);
        // Rounds the width up to the next multiple: a measured width of 250 px with a multiple of
        // 56 gives ceil(4.46) = 5, so 280 px. Under AT_MOST 260, 280 exceeds the limit, so the
        // width stays 250.
        int factor = (int) Math.ceil((float) measuredWidth / widthMultiple);

        int desiredWidth = factor * widthMultiple;
        if (desiredWidth > maxWidth) {
            desiredWidth = measuredWidth;
        }

        // The second pass forces the chosen width exactly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setOnSignerClickedListener(@Nullable SignerListListener listener) {
        this.listener = listener;
    }

    public void setSelectedSignerIdentifier(@Nullable String identifier) {
        // Returns early when the identifier is unchanged, both null or equal strings, so the list
        // isn't resorted or rebound.
        if (selectedSignerIdentifier == null && identifier == null) {
            return;
        } else if (selectedSignerIdentifier != null && selectedSignerIdentifier.equals(identifier)) {
            return;
        }
        selectedSignerIdentifier = identifier;
        refreshSigners();
    }

    public void setSigners(@NonNull Map<String, Signer> signers) {
        this.signers = new LinkedList<>(signers.entrySet());
        refreshSigners();
    }

    private void refreshSigners() {
        final String selected = selectedSignerIdentifier;
        // A key equal to the selection sorts ahead of everything else, and map keys are unique, so
        // at most one entry matches. With a null selection, equals(null) is false, so the sort is
        // by name only.
        Collections.sort(signers, new Comparator<Map.Entry<String, Signer>>() {
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(Map.Entry<String, Signer> o1, Map.Entry<String, Signer> o2) {
                if (o1.getKey().equals(selected)) {
                    return -1;
                }
                if (o2.getKey().equals(selected)) {
                    return 1;
                }
                // The Collator uses the default locale, so names sort by that locale's rules
                // rather than by raw character codes.
                return collator.compare(o1.getValue().getDisplayName(), o2.getValue().getDisplayName());
            }
        });
        // Rebinds every row, because both the order and the view type of row 0 may have changed.
        adapter.notifyDataSetChanged();
    }

    public interface SignerListListener {
        void onSignerClicked(@NonNull String signerIdentifier);

        void onDeleteClicked();
    }

    static final class SignerViewHolder extends RecyclerView.ViewHolder {
        @NonNull final TextView nameView;

        SignerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }
    }

    final class SignerAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return signers != null ? signers.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // This relies on refreshSigners having sorted the selected entry to position 0. If the
            // identifier matches no key, the first row still gets the selected view.
            if (selectedSignerIdentifier != null && position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
            SignerViewHolder holder = (SignerViewHolder) itemViewHolder;
            Map.Entry<String, Signer> signer = signers.get(position);
            Signer signerItem = signer.getValue();
            // The key is captured final so the click handler reports this row's identifier.
            final String key = signer.getKey();

            holder.nameView.setText(signerItem.getDisplayName());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onSignerClicked(key);
                    }
                }
            });
            // Created on every bind but attached only when the row is a SelectedSignerView, which
            // happens only for view type 0.
            SelectedSignerView.OnDeleteButtonClickListener deleteListener = new SelectedSignerView.OnDeleteButtonClickListener() {
                @Override
                public void onDeleteButtonClicked() {
                    if (listener != null) {
                        listener.onDeleteClicked();
                    }
                }
            };
            if (holder.itemView instanceof SelectedSignerView) {
                ((SelectedSignerView) holder.itemView).setOnDeleteButtonClickedListener(deleteListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            if (viewType == 0) {
                itemView = new SelectedSignerView(viewGroup.getContext());
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            } else {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                itemView = inflater.inflate(R.layout.pspdf__signer_list_item, viewGroup, false);
                // Tints the inflated row's compound drawables gray; the row's root is cast to
                // TextView.
                ViewUtils.tintCompoundDrawables((TextView) itemView, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }
            SignerViewHolder viewHolder = new SignerViewHolder(itemView);
            return viewHolder;
        }
    }
}
