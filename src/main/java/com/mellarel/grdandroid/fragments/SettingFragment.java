/*
 * Shows the stored user's name, e-mail, role and timezone, and manages the user's list of
 * notification e-mails. Adding and deleting both go through RealmController and then rebuild the
 * list adapter from the user's stored list. The screen holds no copy of its own; the list is read
 * again from storage after each change. A tap on an e-mail deletes it, and the screen title is set
 * again on each resume.
 */
package com.mellarel.grdandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.adapters.EmailListAdapter;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.User;
import com.mellarel.grdandroid.utils.OnItemClickListener;

/**
 * Shows the user's details and edits the list of e-mails that get notifications.
 */
public class SettingFragment extends Fragment implements OnItemClickListener<String> {
    /**
     * Assigned in onCreateView before the first initAdapter call; initAdapter and both click paths
     * depend on it.
     */
    private RecyclerView emailList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        User user = RealmController.with(getActivity()).getUser();
        ((TextView) rootView.findViewById(R.id.user_details)).setText(getString(R.string.user_details,
                user.getFullName(), user.getEmail(), user.getRole(), user.getTimezone()));
        emailList = rootView.findViewById(R.id.email_list);
        emailList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final EditText newEmail = rootView.findViewById(R.id.new_email);
        rootView.findViewById(R.id.add_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused. A field of spaces passes this check, and the
                // trim then hands an empty string to addEmail.
                if (TextUtils.isEmpty(newEmail.getText())) {
                    newEmail.setError(getString(R.string.empty_field_error));
                } else {
                    RealmController.getInstance().addEmail(newEmail.getText().toString().trim());
                    // The field is cleared before the rebuild, so it is ready for the next
                    // address.
                    newEmail.setText("");
                    initAdapter();
                }
            }
        });
        initAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title is put back when the user returns to this screen from
        // another one.
        super.onResume();
        ((MainActivity) getActivity()).changeTitle(getString(R.string.settings), false);
    }

    private void initAdapter() {
        // A new adapter for every change instead of a notify call, built from the user's list as
        // stored now.
        EmailListAdapter adapter = new EmailListAdapter(RealmController.getInstance().getUser().getEmailNotificationList());
        adapter.setOnItemClickListener(this);
        emailList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(String email) {
        // A single tap deletes the address at once, with no confirmation step.
        RealmController.getInstance().deleteEmail(email);
        initAdapter();
    }

    @Override
    public void onItemLongClick(String email) {
    }
}
