/*
 * Lists attachments as thumbnail rows, each with a name and selection marks. Taps and long presses
 * on a row go to one listener. onCreateViewHolder saves the parent's context before building the
 * holder, because the holder constructor reads it for the font. Selection is stored on each
 * Attachment and the adapter only mirrors it, so a caller must change the flag and rebind the row
 * for the marks to update.
 */
package com.mellarel.grdandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.models.Attachment;
import com.mellarel.grdandroid.utils.OnItemClickListener;

import java.io.File;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.MyViewHolder> {
    private List<Attachment> list;
    private OnItemClickListener<Attachment> onItemClickListener;
    /**
     * Set by onCreateViewHolder; it is null until the first holder is created.
     */
    private Context mContext;

    public AttachmentAdapter(List<Attachment> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must be assigned before the holder is built, because the constructor reads it to load
        // the font.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        Attachment attachment = list.get(position);
        // Glide loads from a File built from the path string of the attachment's path object, and
        // places the image in the thumbnail view.
        Glide.with(myViewHolder.itemView).load(new File(attachment.getPath().getPath())).into(myViewHolder.img);
        myViewHolder.name.setText(attachment.getName());

        // Both selection overlays switch together; INVISIBLE rather than GONE keeps the row's
        // layout from shifting as the selection changes.
        if (!attachment.isSelected()) {
            myViewHolder.isSelected.setVisibility(View.INVISIBLE);
            myViewHolder.item.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.isSelected.setVisibility(View.VISIBLE);
            myViewHolder.item.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener<Attachment> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView name;
        private ImageView img;
        private ImageView isSelected;
        private ImageView item;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            isSelected = itemView.findViewById(R.id.selected);
            item = itemView.findViewById(R.id.item);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            name.setTypeface(tf);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(list.get(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            onItemClickListener.onItemLongClick(list.get(getAdapterPosition()));
            return true;
        }
    }
}
