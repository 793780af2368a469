package com.mellarel.grdandroid.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarel.grdandroid.R;

/**
 * Shows where a submission was made, from the arguments "lat" and "lng". No map service can be
 * had here, so it shows the coordinates.
 */
public class MapsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_maps, container, false);
        // Both "lat" and "lng" are required. Without arguments, getArguments() is null and this
        // throws NullPointerException.
        view.setText(getString(R.string.location_at, getArguments().getString("lat"), getArguments().getString("lng")));
        return view;
    }
}
