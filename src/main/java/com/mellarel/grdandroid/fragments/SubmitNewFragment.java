package com.mellarel.grdandroid.fragments;

import android.support.v4.app.Fragment;

/**
 * Fills a new submission of the current template.
 */
public class SubmitNewFragment extends Fragment {

    /**
     * The host leaves the submission screen through this: Back once, or twice when isBack is set.
     */
    public interface OnSubmitNewFragmentInteractionListener {
        void goBackToMain(boolean isBack);
    }
}
