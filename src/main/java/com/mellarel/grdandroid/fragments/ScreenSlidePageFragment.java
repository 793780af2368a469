/*
 * Inflates a single text view and fills it with the entry of the tutorial_pages string array
 * chosen by the Position argument.
 */
package com.mellarel.grdandroid.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarel.grdandroid.R;

/**
 * One page of the tutorial; the argument "Position" picks its text.
 */
public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        // No arguments, or no Position key, both give page 0; a position at or past the array's
        // length throws ArrayIndexOutOfBoundsException in the next line.
        int position = getArguments() != null ? getArguments().getInt("Position") : 0;
        view.setText(getResources().getStringArray(R.array.tutorial_pages)[position]);
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
