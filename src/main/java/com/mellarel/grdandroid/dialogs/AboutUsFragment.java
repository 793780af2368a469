/*
 * Shows the about-us layout as a dialog and makes links inside its credits text respond to taps.
 */
package com.mellarel.grdandroid.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellarel.grdandroid.R;

public class AboutUsFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us,container,false);
        TextView credits= view.findViewById(R.id.credits);
        // LinkMovementMethod lets the TextView handle taps on link spans in the credits text;
        // without it those links are drawn but do nothing when touched.
        credits.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

}
