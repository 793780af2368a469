/*
 * Shows a list of submission history records as clickable rows. Binding fills each row from the
 * record at its position. The holder uses three things the adapter owns: the activity for its
 * font, and the results and listener when a row is tapped. A tap passes that record to the
 * listener, which must be set before any row is clicked.
 */
package com.mellarel.grdandroid.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.LastDate;
import com.mellarel.grdandroid.utils.OnItemClickListener;

import io.realm.RealmResults;

import java.util.Locale;

import javax.annotation.Nonnull;

public class AllHistoryAdapter extends RecyclerView.Adapter<AllHistoryAdapter.MyViewHolder> {
    /**
     * Size and items are read on every bind and click, so rows show the query results as they
     * stand at that moment.
     */
    private RealmResults<SubmissionHistory> map;
    private Activity mActivity;
    private OnItemClickListener<SubmissionHistory> onItemClickListener;

    /**
     * The activity supplies the assets that each new row holder uses to load its font.
     */
    public AllHistoryAdapter(Activity activity, @Nonnull RealmResults<SubmissionHistory> list) {
        this.map = list;
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_history_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SubmissionHistory submissionHistory = map.get(position);
        holder.title.setText(submissionHistory.getTemplateName());
        holder.revNumber.setText(String.format(Locale.getDefault(), "Rev %d", submissionHistory.getRevNumber()));
        // The stored date is a string holding epoch milliseconds, which is parsed to a long and
        // turned into relative text; a non-numeric value throws NumberFormatException here.
        holder.date.setText(LastDate.getTimeAgo(Long.parseLong(submissionHistory.getDate())));
        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous row's state.
        if (!submissionHistory.getHasAttachment()) {
            holder.attachment.setVisibility(View.GONE);
        } else {
            holder.attachment.setVisibility(View.VISIBLE);
        }
        // The location marker needs both coordinates; a null in either one hides it and frees its
        // space.
        if (submissionHistory.getLatitude() == null || submissionHistory.getLongitude() == null) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
        }

        // Only the exact status "pending" gets the outbox icon; any other value, including one
        // with different capitals, shows as uploaded.
        if (submissionHistory.getStatus().equals("pending")) {
            holder.icon.setImageResource(R.drawable.icon_pdf_outbox);
        } else {
            holder.icon.setImageResource(R.drawable.icon_pdf_uploaded);
        }
    }

    @Override
    public int getItemCount() {
        return map.size();
    }

    public void setOnItemClickListener(OnItemClickListener<SubmissionHistory> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView revNumber;
        private ImageView attachment;
        private ImageView location;
        private ImageView icon;
        private TextView date;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            revNumber = itemView.findViewById(R.id.rev_number);
            attachment = itemView.findViewById(R.id.attachment);
            location = itemView.findViewById(R.id.location);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);

            // The font file is loaded once for each holder, not on each bind.
            Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), "OpenSans-Regular.ttf");
            title.setTypeface(tf);
            revNumber.setTypeface(tf);
            date.setTypeface(tf);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the record by the holder's current adapter position, so the listener gets
            // the row as it stands now rather than when it was bound.
            onItemClickListener.onItemClick(map.get(getAdapterPosition()));
        }
    }
}
