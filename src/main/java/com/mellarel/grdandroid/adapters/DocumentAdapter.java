/*
 * Lists documents as folder rows or file rows, choosing the layout from each item's type.
 * getItemViewType maps "directory" to 0 and everything else to 1. onCreateViewHolder inflates a
 * layout by that code and onBindViewHolder casts the holder by the same code, so the three must
 * agree. File rows take an icon from the extension of the detail file name, and show revision and
 * submission counts when those details exist. Taps on either kind of row pass the document to one
 * listener, which must be set first.
 */
package com.mellarel.grdandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.utils.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This initial empty list is replaced by the constructor's argument.
     */
    private List<Document> list = new ArrayList<>();
    private OnItemClickListener<Document> onItemClickListener;
    /**
     * Captured in onCreateViewHolder so that both holder constructors can load the font from
     * assets.
     */
    private Context mContext;

    public DocumentAdapter(List<Document> data) {
        list = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must be set before either holder is constructed, as both read it.
        mContext = parent.getContext();
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_row, parent, false);
            return new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false);
            return new FileViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Document document = list.get(position);
        // The view type decides the cast, and it matches the holder created for the same type, so
        // the cast holds.
        if (getItemViewType(position) == 0) {
            final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            folderViewHolder.displayName.setText(document.getDisplayName());
            // Shows the child count as a plain number, e.g. 12 gives "12".
            folderViewHolder.itemCount.setText(String.format(Locale.getDefault(), "%d", document.getChildCount()));
        } else {
            // Files without details show only their name, with the default icon.
            if (document.getDocumentDetails() != null) {
                final FileViewHolder fileViewHolder = (FileViewHolder) holder;
                // The extension is the text after the last dot: "site.plan.pdf" splits into three
                // parts and gives "pdf". A name with no dot yields the whole name. Matching is
                // case-sensitive, so "PDF" falls to the default.
                String[] names = document.getDocumentDetails().getFileName().split("\\.");
                switch (names[names.length - 1]) {
                    case "pdf":
                        fileViewHolder.icon.setImageResource(R.drawable.icon_pdf_t);
                        break;
                    case "docx":
                        fileViewHolder.icon.setImageResource(R.drawable.icon_word);
                        break;
                    case "png":
                    case "jpg":
                        fileViewHolder.icon.setImageResource(R.drawable.icon_image);
                        break;
                    case "xlsx":
                        fileViewHolder.icon.setImageResource(R.drawable.icon_excel);
                        break;
                    // Unknown extensions are logged and shown with the PDF icon.
                    default:
                        Log.d("TAG", "onBindViewHolder: " + document.getDisplayName());
                        fileViewHolder.icon.setImageResource(R.drawable.icon_pdf_t);
                        break;
                }
                fileViewHolder.fileDisplayName.setText(document.getDisplayName());
                if (document.getDocumentDetails() != null) {
                    // The revision is appended straight after "rev", e.g. 3 gives "rev3".
                    fileViewHolder.revNumber.setText(String.format("rev%s", document.getDocumentDetails().getRevNumber()));
                    if (document.getDocumentDetails().getTemplateDetails() != null) {
                        // The count is the size of the template's submission history list;
                        // visibility is set in both branches because holders are recycled.
                        fileViewHolder.submittedCount.setVisibility(View.VISIBLE);
                        fileViewHolder.submittedCount.setText(
                                String.format(
                                        Locale.getDefault(),
                                        "%d submitted",
                                        document.getDocumentDetails().getTemplateDetails().getSubmissionHistory().size()
                                )
                        );
                    } else {
                        fileViewHolder.submittedCount.setVisibility(View.GONE);
                    }
                }
            } else {
                // Every field is reset here so that a recycled holder keeps no icon, revision or
                // count from an earlier file.
                final FileViewHolder fileViewHolder = (FileViewHolder) holder;
                fileViewHolder.icon.setImageResource(R.drawable.icon_pdf_t);
                fileViewHolder.fileDisplayName.setText(document.getDisplayName());
                fileViewHolder.revNumber.setText("");
                fileViewHolder.submittedCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact type "directory" counts as a folder; a null type throws here.
        if (list.get(position).getType().equals("directory"))
            return 0;
        else
            return 1;
    }

    public void setOnItemClickListener(OnItemClickListener<Document> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAllItemsEnabled(boolean enabled) {
        // Asks for every row from 0 to the current item count to be rebound from the list.
        notifyItemRangeChanged(0, getItemCount());
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView displayName;
        private TextView itemCount;

        FolderViewHolder(View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.row_displayName);
            itemCount = itemView.findViewById(R.id.row_item_count);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            itemCount.setTypeface(tf);
            displayName.setTypeface(tf);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(list.get(getAdapterPosition()));
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView fileDisplayName;
        private TextView revNumber;
        private TextView submittedCount;
        private ImageView icon;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileDisplayName = itemView.findViewById(R.id.file_display_name);
            revNumber = itemView.findViewById(R.id.rev_number);
            submittedCount = itemView.findViewById(R.id.submit_count);
            icon = itemView.findViewById(R.id.icon);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            fileDisplayName.setTypeface(tf);
            revNumber.setTypeface(tf);
            submittedCount.setTypeface(tf);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClickListener.onItemClick(list.get(getAdapterPosition()));
        }
    }
}
