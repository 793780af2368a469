/*
 * Shows one folder level of the stored document tree as a vertical list with dividers and reacts
 * to taps. The folder shown is the shared Singleton PATH. Tapping a folder appends its name to
 * PATH and rebuilds the adapter, so the navigation state lives in the singleton and not in this
 * fragment. Tapping a file that has details stores it as the shared current document and id. It
 * then opens either the file options dialog for a template or the display screen on the back
 * stack.
 */
package com.mellarel.grdandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.adapters.DocumentAdapter;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.dialogs.FileOptions;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.utils.OnItemClickListener;
import com.mellarel.grdandroid.utils.Singleton;

/**
 * The home screen's list of the folders and files under {@link Singleton#PATH}. A folder opens
 * in place; a template offers its file options, and any other file is displayed.
 */
public class DocumentListFragment extends Fragment implements OnItemClickListener<Document> {
    /**
     * Set in onCreateView; initAdapter swaps the adapter on it, so initAdapter must not run before
     * the view exists.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_document_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        initAdapter();
        return recyclerView;
    }

    /**
     * Lists the documents of the current path again.
     */
    public void initAdapter() {
        // A fresh adapter each time instead of an update, so the query runs for whatever PATH
        // holds at this moment.
        DocumentAdapter adapter = new DocumentAdapter(RealmController.with(getActivity()).getDocuments(Singleton.getInstance().PATH));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Document document) {
        Singleton singleton = Singleton.getInstance();
        if (document.getType().equals("directory")) {
            // PATH grows by "/" plus the folder name; for example, a PATH of "root" and a folder
            // "Forms" give "root/Forms", the parent-path form that Document items are stored with.
            singleton.PATH = singleton.PATH + "/" + document.getDisplayName();
            ((MainActivity) getActivity()).changeTitle(document.getDisplayName(), false);
            initAdapter();
        } else if (document.getDocumentDetails() != null) {
            singleton.currentDocument = document;
            singleton.currentDocumentId = document.getId();
            // Template details decide the screen: a template gets the options dialog, and a plain
            // file goes straight to display.
            if (document.getDocumentDetails().getTemplateDetails() != null) {
                new FileOptions().show(getFragmentManager(), "fileOptions");
            } else {
                // addToBackStack lets Back return to this list at the same PATH.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new DisplayFragment(), "pdfDisplay").commit();
            }
        }
    }

    @Override
    public void onItemLongClick(Document document) {
    }
}
