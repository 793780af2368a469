/*
 * Shows every stored submission history in a divided vertical list and opens one in
 * DisplayHistoryFragment when it is tapped, passing it through the Singleton. Pull-to-refresh
 * starts a SyncOperation only when the Singleton reports online. That operation later calls back
 * onFinish, syncFinished or userDisabled, and each of these stops the spinner, while the first two
 * also rebuild the list from RealmController. The sync field is set in onRefresh and read in
 * onFinish, so that callback relies on a refresh having started first.
 */
package com.mellarel.grdandroid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.adapters.AllHistoryAdapter;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.SubmissionHistory;
import android.support.v7.widget.DividerItemDecoration;
import com.mellarel.grdandroid.utils.OnItemClickListener;
import com.mellarel.grdandroid.utils.SessionManager;
import com.mellarel.grdandroid.utils.Singleton;
import com.mellarel.grdandroid.utils.SyncOperation;
import com.mellarel.grdandroid.utils.UserStatus;

/**
 * Acts as its own item-click, refresh and sync-status listener, so callbacks from the adapter, the
 * swipe layout and SyncOperation all land here.
 */
public class AllHistoryFragment extends Fragment implements OnItemClickListener<SubmissionHistory>, SwipeRefreshLayout.OnRefreshListener, SyncOperation.OnSyncStatusChanged {
    private View rootView;
    private static final String TAG = "AllHistoryFragment";
    private SwipeRefreshLayout swipeLayout;
    private SyncOperation sync;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before initAdapter runs, because initAdapter finds the recycler
        // through it.
        rootView = inflater.inflate(R.layout.fragment_all_history, container, false);
        ((RecyclerView) rootView.findViewById(R.id.recycler)).addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        initAdapter();
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors
                (getResources().getColor(R.color.green),
                        getResources().getColor(R.color.blue),
                        getResources().getColor(R.color.red));


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).changeTitle("All History", false);
    }


    /**
     * Builds a fresh adapter over the current history from RealmController each time it runs, so
     * calling it after a sync shows rows added or changed by that sync. The item view cache is
     * sized to the number of history rows, so with 30 rows up to 30 scrolled-off views can be kept
     * instead of being rebound.
     */
    private void initAdapter() {
        AllHistoryAdapter adapter = new AllHistoryAdapter(getActivity(), RealmController.with(getActivity()).getAllHistory());
        RecyclerView pendingRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        pendingRecycler.setLayoutManager((new LinearLayoutManager(getActivity())));
        pendingRecycler.setAdapter(adapter);
        pendingRecycler.setItemViewCacheSize(RealmController.with(getActivity()).getAllHistory().size());
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(SubmissionHistory currentHistory) {
        // DisplayHistoryFragment is created without arguments, so the chosen history and its
        // parent document id are handed over through these shared Singleton fields, which are set
        // before the transaction commits.
        Singleton.getInstance().currentHistory = currentHistory;
        Singleton.getInstance().currentDocumentId = currentHistory.getParentId();
        // Adding to the back stack makes the back button return to this list instead of leaving
        // the screen.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, new DisplayHistoryFragment(), "pdfHistoryDisplay")
                .commit();
    }

    @Override
    public void onItemLongClick(SubmissionHistory submissionHistory) {

    }

    @Override
    public void onRefresh() {
        // Offline, no SyncOperation is made and the spinner is stopped at once, because no
        // callback would arrive to stop it.
        if (Singleton.getInstance().ONLINE) {
            ((MainActivity) getActivity()).unregisterReceiver();
            sync = new SyncOperation(getActivity());
            sync.checkStatus();
            sync.setOnSyncStatusChanged(this);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFinish() {
        // The change sync ran: the account is enabled and paid, so pending submissions upload.
        sync.sync();
        // The list is rebuilt right after sync() returns, before the spinner stops and
        // MainActivity.initJob runs.
        initAdapter();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        ((MainActivity) getActivity()).initJob();
    }

    @Override
    public void syncFinished() {
        initAdapter();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void userDisabled(UserStatus status) {
        // The spinner stops for every status, including any status matched by neither branch
        // below, which shows no dialog.
        swipeLayout.setRefreshing(false);
        // A disabled account gets a dialog that cannot be cancelled and whose only button logs the
        // user out.
        if (status == UserStatus.USER_DISABLED)
            new AlertDialog.Builder(getActivity())
                    .setTitle("Account Disabled")
                    .setMessage("Account Disabled. You do not have access to the app.")
                    .setCancelable(false)
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new SessionManager(getActivity()).logoutUser();
                        }
                    }).create().show();
        else if (status == UserStatus.USER_NOT_PAYED) {
            // An unpaid subscription gets an ordinary dialog whose OK button only dismisses it,
            // and the user stays logged in.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Subscription problems")
                    .setMessage(" There is an issue with your subscription, please contact your administrator. Uploads will resume once the issue is resolved.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    }
}
