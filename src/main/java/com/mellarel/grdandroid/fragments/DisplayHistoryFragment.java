/*
 * Looks up the template by the shared current document id, stores it back as the shared current
 * document and marks the display editable through its arguments, all before the parent display
 * fragment sets itself up.
 */
package com.mellarel.grdandroid.fragments;

import android.os.Bundle;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.utils.Singleton;

/**
 * Displays the submission in {@link Singleton#currentHistory}, with its template found by
 * {@link Singleton#currentDocumentId}.
 */
public class DisplayHistoryFragment extends DisplayFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the lookup and the arguments come before super.onCreate, so the parent's own
        // onCreate finds them in place.
        Singleton.getInstance().currentDocument = RealmController.with(getActivity()).getDocumentsById(Singleton.getInstance().currentDocumentId);
        Bundle arguments = new Bundle();
        arguments.putBoolean("isEditable", true);
        setArguments(arguments);
        super.onCreate(savedInstanceState);
    }
}
