/*
 * Binds each stored address into an editable text row and sends taps on the remove button to a
 * listener. The holder reads the context saved in onCreateViewHolder for its font. On a click it
 * also reads the list and the listener, both owned by the adapter. The adapter never changes the
 * list itself: the listener decides what removal does, and it must be set before the button is
 * tapped.
 */
package com.mellarel.grdandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.utils.OnItemClickListener;

import io.realm.RealmList;

/**
 * Edits a list of email addresses; the remove button reports the stored address of that row.
 */
public class EmailListAdapter extends RecyclerView.Adapter<EmailListAdapter.MyViewHolder> {
    private RealmList<RealmString> list;
    /**
     * Set in onCreateViewHolder before the holder is built, since the constructor reads it.
     */
    private Context mContext;
    private OnItemClickListener<String> onItemClickListener;

    public EmailListAdapter(RealmList<RealmString> item) {
        list = item;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        // Each bind overwrites the field with the stored value, so a reused row shows its new
        // address.
        myViewHolder.email.setText(list.get(position).getString());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText email;
        private ImageView remove;

        public MyViewHolder(View view) {
            super(view);

            email = view.findViewById(R.id.email_input);
            remove = view.findViewById(R.id.remove_email);

            email.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf"));
            // Only the remove button is clickable; tapping the row or the text field does not
            // reach the listener.
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(list.get(getAdapterPosition()).getString());
        }
    }
}
