/*
 * Bottom sheet offering actions for the document held in the shared Singleton's currentDocument:
 * start or continue a submission, fill a new one from earlier data, or view history. onCreate
 * caches that document's details, setupDialog builds the sheet and uses the cached file name to
 * relabel the submit button, and onClick swaps the container's fragment for the chosen screen.
 * Each navigation is added to the back stack, so Back returns to the previous screen. The Realm
 * controller is opened in onStart and closed in onStop, which ties it to the time the sheet is
 * started.
 */
package com.mellarel.grdandroid.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.Button;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.fragments.HistoryFragment;
import com.mellarel.grdandroid.fragments.SubmitNewFragment;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.utils.Singleton;

import java.util.HashSet;

public class FileOptions extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Details of the current document, read in onCreate; setupDialog needs it already set, and the
     * fragment lifecycle runs onCreate before the dialog is built.
     */
    private DocumentDetails data;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.bottom_view, null);
        (view.findViewById(R.id.cancel)).setOnClickListener(this);

        ((Button) view.findViewById(R.id.newSubmit)).setOnClickListener(this);

        ((Button) view.findViewById(R.id.fill_from_previous)).setOnClickListener(this);

        ((Button) view.findViewById(R.id.history)).setOnClickListener(this);

        SharedPreferences preferences = getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
        // The "history" preferences keep a set of file names under "key"; if this document's file
        // name is in it, the submit button reads "Continue Draft". A missing set counts as empty,
        // so the label stays unchanged.
        if (preferences.getStringSet("key", new HashSet<String>()).contains(data.getFileName())) {
            ((Button) view.findViewById(R.id.newSubmit)).setText("Continue Draft");
        }

        dialog.setContentView(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = Singleton.getInstance().currentDocument.getDocumentDetails();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.newSubmit:
                SubmitNewFragment f = new SubmitNewFragment();
                Singleton.getInstance().fileName = Singleton.getInstance().currentDocument.getDisplayName();
                getDialog().dismiss();
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, f, "SubmitNewFragment").commit();
                break;
            case R.id.cancel:
                getDialog().dismiss();
                break;
            case R.id.fill_from_previous:
                Bundle bundle = new Bundle();
                // USE_PAST_DATA set to true separates this path from the plain history button,
                // which opens HistoryFragment with no arguments.
                bundle.putBoolean("USE_PAST_DATA", true);
                Singleton.getInstance().fileName = Singleton.getInstance().currentDocument.getDisplayName();
                HistoryFragment fragment = new HistoryFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment, "historyFragment").commit();
                getDialog().dismiss();
                break;
            case R.id.history:
                HistoryFragment fragment1 = new HistoryFragment();
                // Same fragment class and tag as fill_from_previous, but with no arguments and
                // without setting Singleton.fileName.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment1, "historyFragment").commit();
                getDialog().dismiss();
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        RealmController.getInstance().close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so the Realm controller is held only while the sheet
        // is started.
        RealmController.getInstance().open();
    }
}
