/*
 * Shows submission history rows with a formatted timestamp, a comment, attachment and location
 * marks, and a status icon. onCreateViewHolder saves the parent's context before building the
 * holder, whose constructor loads the font from it. A row tap passes the record at the holder's
 * current position to the listener, which must be set first.
 */
package com.mellarel.grdandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
    private List<SubmissionHistory> list;
    private OnItemClickListener<SubmissionHistory> onItemClickListener;
    /**
     * Set when the first holder is created; it is null before that.
     */
    private Context mContext;

    public HistoryAdapter(List<SubmissionHistory> data) {
        this.list = data;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SubmissionHistory submissionHistory = list.get(position);
        // The pattern puts semicolons between month, day, year and time, so the result splits into
        // exactly four parts. The spaces around the day stay in part 1 and are trimmed later.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM; d ; yyyy; hh:mm a", Locale.getDefault());
        // SimpleDateFormat treats the parsed Long as epoch milliseconds; a non-numeric date string
        // throws NumberFormatException.
        String[] date = simpleDateFormat.format(Long.parseLong(submissionHistory.getDate())).split(";");

        // The day part must be numeric after trimming, or parseInt throws; every day value then
        // runs the same branch below.
        switch (Integer.parseInt(date[1].trim())) {
            case 2:
            case 3:
            case 12:
            case 11:
            default:
                // Builds "<month> <day>, <year> at <time>". The year part keeps its leading space
                // from the pattern, which gives the space after the comma, and the time is
                // trimmed.
                holder.date.setText(String.format("%s %s,%s at %s", date[0], date[1].trim(), date[2], date[3].trim()));
                holder.comment.setText(submissionHistory.getComment());
                if (!submissionHistory.getHasAttachment()) {
                    holder.attachment.setVisibility(View.INVISIBLE);
                } else {
                    holder.attachment.setVisibility(View.VISIBLE);
                }

                // The marker depends on the latitude alone: null or empty hides it, and INVISIBLE
                // keeps its space so the rows stay aligned.
                if (TextUtils.isEmpty(submissionHistory.getLatitude())) {
                    holder.location.setVisibility(View.INVISIBLE);
                } else {
                    holder.location.setVisibility(View.VISIBLE);
                }
                // Only the exact status "pending" shows the outbox icon; any other value shows as
                // uploaded.
                if (submissionHistory.getStatus().equals("pending")) {
                    holder.icon.setImageResource(R.drawable.icon_pdf_outbox);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_pdf_uploaded);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener<SubmissionHistory> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView date;
        private TextView comment;
        private ImageView attachment;
        private ImageView location;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            date = itemView.findViewById(R.id.date);
            comment = itemView.findViewById(R.id.comment);
            attachment = itemView.findViewById(R.id.attachment);
            location = itemView.findViewById(R.id.location);

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            date.setTypeface(tf);
            comment.setTypeface(tf);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the record at the holder's current adapter position, so the listener gets the
            // row as it stands at tap time.
            onItemClickListener.onItemClick(list.get(getAdapterPosition()));
        }
    }
}
