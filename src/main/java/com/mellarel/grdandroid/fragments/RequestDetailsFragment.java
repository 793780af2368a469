package com.mellarel.grdandroid.fragments;

import android.support.v4.app.Fragment;

/**
 * The login screen's request-details step. The login screen keeps a field of this type and
 * listens for the request being sent.
 */
public class RequestDetailsFragment extends Fragment {

    /**
     * The login screen implements this to hear that the request was sent.
     */
    public interface OnRequestDetailsListener {
        void onRequestSent();
    }
}
