/*
 * Builds a single-choice list dialog from the string list passed under the argument key "data" and
 * reports the picked position back to its target fragment. onCreateView adds one radio button per
 * string and remembers which generated view id belongs to which list position, and onClick turns
 * the checked id back into that position. Results go through the target fragment's
 * onActivityResult with request code 100, so the caller must set a target fragment before showing
 * the dialog.
 */
package com.mellarel.grdandroid.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellarel.grdandroid.R;

import java.util.ArrayList;

public class ChoiceDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup group;
    /**
     * Maps each generated radio button view id to its zero-based position in the "data" list.
     */
    private SparseIntArray map = new SparseIntArray();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int i = 0;
        View view = inflater.inflate(R.layout.choice_dialog_view, container, false);
        group = view.findViewById(R.id.dialog_group);

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        Button select = view.findViewById(R.id.select);
        select.setOnClickListener(this);

        Bundle arguments = getArguments();
        ArrayList<String> data = arguments.getStringArrayList("data");
        for (String datum : data) {
            int temp = View.generateViewId();
            map.put(temp, i);
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(temp);
            radioButton.setText(datum);
            // The post-increment means only the first button (while i is still 0) starts checked,
            // so the group opens with a selection; with strings a, b, c the buttons get positions
            // 0, 1, 2.
            if (i++ == 0) {
                radioButton.setChecked(true);
            }
            group.addView(radioButton);

        }
        return view;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel is reported as value -1 but still with RESULT_OK, so the receiver has to
                // check the value rather than the result code.
                it.putExtra("value", -1);
                break;
            case R.id.select:
                // Turns the checked button's id back into its list position; for example, picking
                // the second of three strings sends 1.
                it.putExtra("value", map.get(group.getCheckedRadioButtonId()));
                break;
        }
        getTargetFragment().onActivityResult(100, Activity.RESULT_OK, it);
        getDialog().dismiss();
    }
}
