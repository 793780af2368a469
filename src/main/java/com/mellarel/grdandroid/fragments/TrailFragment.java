package com.mellarel.grdandroid.fragments;

import android.support.v4.app.Fragment;

/**
 * The demo account's trial prompt, which the main screen adds over the document list in demo mode
 * only.
 */
public class TrailFragment extends Fragment {
}
