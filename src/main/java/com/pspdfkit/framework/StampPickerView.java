/*
 * Shows stamp items in a two-column grid. setItems replaces the contents of the one list the
 * adapter reads and then rebinds every cell. A cell shows the item's bitmap scaled to its default
 * PDF size. If there is no bitmap, it shows a StampDrawable rendered from an annotation built from
 * the item. Tapping a cell passes the bound item to the optional StampPickedListener.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class StampPickerView extends LinearLayout {

    @Nullable private final StampPickedListener listener;
    @NonNull private RecyclerView recyclerView;
    @NonNull private StampPickerView.StampItemAdapter adapter;
    /**
     * Owned by this view and filled by copying in setItems. getItems returns this list itself
     * rather than a copy, and the adapter isn't notified when a caller changes it.
     */
    @NonNull private List<StampPickerItem> items = new ArrayList<>();

    public StampPickerView(@NonNull Context context, @Nullable StampPickedListener listener) {
        super(context);

        this.listener = listener;
        // -1 and -1 are MATCH_PARENT for both width and height.
        this.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.setOrientation(VERTICAL);

        recyclerView = new RecyclerView(this.getContext());
        int padding = ViewUtils.dpToPx(this.getContext(), 8);
        // 8 dp of horizontal padding, with no vertical padding.
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        adapter = new StampPickerView.StampItemAdapter(this.getContext());
        recyclerView.setAdapter(adapter);
        // Width matches the parent and height wraps the grid's content.
        addView(recyclerView, new ViewGroup.LayoutParams(-1, -2));
    }

    public void setItems(@NonNull List<StampPickerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public List<StampPickerItem> getItems() {
        return this.items;
    }

    public final class StampItemAdapter extends RecyclerView.Adapter<StampPickerView.StampItemAdapter.StampItemViewHolder> {
        @NonNull private final Context context;

        public StampPickerView.StampItemAdapter.StampItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StampPickerView.StampItemAdapter.StampItemViewHolder(LayoutInflater.from(context).inflate(R.layout.pspdf__stamps_picker_list_item, parent, false));
        }

        public StampItemAdapter(@NonNull Context context) {
            this.context = context;
        }

        public int getItemCount() {
            return StampPickerView.this.items.size();
        }

        public void onBindViewHolder(StampPickerView.StampItemAdapter.StampItemViewHolder holder, int position) {
            StampPickerItem item = StampPickerView.this.items.get(position);
            // Stores the item on the holder so the click listener, created once per holder, sends
            // whichever item is bound at tap time.
            holder.item = item;
            // Without a bitmap, the cell draws the stamp from a new annotation and sizes the
            // drawable from its sorted bounding box, treating PDF units as dp.
            if (item.getBitmap() == null) {
                StampAnnotation stampAnnotation = item.createStampAnnotation(0);

                StampDrawable stampDrawable = new StampDrawable(StampPickerView.this.getContext(), stampAnnotation);
                RectF rectF = stampAnnotation.getBoundingBox();
                rectF.sort();
                stampDrawable.setIntrinsicSize((int)ViewUtils.dpToPxFloat(StampPickerView.this.getContext(), rectF.width()), (int)ViewUtils.dpToPxFloat(StampPickerView.this.getContext(), rectF.height()));
                holder.iconView.setImageDrawable(stampDrawable);
            } else {
                // Creates a new bitmap on every bind, scaled to the default PDF size truncated to
                // int, with filtering off.
                holder.iconView.setImageBitmap(Bitmap.createScaledBitmap(item.getBitmap(), (int) item.getDefaultPdfWidth(), (int) item.getDefaultPdfHeight(), false));
                holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Uses the subject as the content description, so accessibility services can read each
            // cell.
            holder.iconView.setContentDescription(item.getLocalizedSubject());
        }

        public final class StampItemViewHolder extends RecyclerView.ViewHolder {
            @NonNull final ImageView iconView;
            @Nullable StampPickerItem item;

            public StampItemViewHolder(@NonNull View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.pspdf__icon);
                // Checks both the bound item and the listener at tap time, and ignores the tap if
                // either is null.
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (item != null && listener != null) {
                            listener.onStampPicked(item);
                        }
                    }
                });
            }
        }
    }

    public interface StampPickedListener {
        void onStampPicked(@NonNull StampPickerItem stampPickerItem);
    }
}
