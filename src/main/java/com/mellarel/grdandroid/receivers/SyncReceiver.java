package com.mellarel.grdandroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.fragments.DocumentListFragment;

/**
 * Brings the main screen up to date after a background sync: "DATA" lists the documents again,
 * "STATUS" shows the stored account status unless a prompt is already showing.
 */
public class SyncReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public SyncReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action strings must match those SyncService broadcasts.
        if ("DATA".equals(intent.getAction())) {
            Fragment list = activity.getSupportFragmentManager().findFragmentByTag("documentList");
            // Only a visible list is refreshed; the cast assumes the fragment under this tag is a
            // DocumentListFragment.
            if (list != null && list.isVisible()) {
                ((DocumentListFragment) list).initAdapter();
            }
        } else if ("STATUS".equals(intent.getAction()) && !MainActivity.shownSomething) {
            activity.statusNotify();
        }
    }
}
