/*
 * Lists the submission history of the shared current template and sends a tap to one of two
 * screens. The list is copied from the template's details and sorted by date, newest first, with
 * the dates held as millisecond counts in text. The tapped entry becomes the shared
 * currentHistory, which the next screen reads. The USE_PAST_DATA argument, read when the view is
 * made, decides whether that screen is a new submission prefilled from the entry or an editable
 * display.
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

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.adapters.HistoryAdapter;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.OnItemClickListener;
import com.mellarel.grdandroid.utils.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The submissions of the current template, newest first. A tap displays one; with the argument
 * "USE_PAST_DATA" it starts a new submission filled from the one tapped instead.
 */
public class HistoryFragment extends Fragment implements OnItemClickListener<SubmissionHistory> {
    /**
     * Read once in onCreateView; every later tap uses it.
     */
    private boolean usePastData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing key both mean false.
        usePastData = getArguments() != null && getArguments().getBoolean("USE_PAST_DATA", false);
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Copied into a new ArrayList so that sorting does not reorder the template's stored list.
        List<SubmissionHistory> list = new ArrayList<>(Singleton.getInstance().currentDocument.getDocumentDetails()
                .getTemplateDetails().getSubmissionHistory());
        Collections.sort(list, new Comparator<SubmissionHistory>() {
            @Override
            public int compare(SubmissionHistory a, SubmissionHistory b) {
                // Comparing b to a gives descending order; for example, dates "1000" and "2000"
                // come out as 2000, then 1000. Parsing as long keeps "900" after "1000", which a
                // string comparison would not. A date that is not a number throws
                // NumberFormatException here.
                return Long.compare(Long.parseLong(b.getDate()), Long.parseLong(a.getDate()));
            }
        });
        HistoryAdapter adapter = new HistoryAdapter(list);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onItemClick(SubmissionHistory history) {
        // Set before the transaction so that the fragment opened next finds this entry.
        Singleton.getInstance().currentHistory = history;
        Bundle bundle = new Bundle();
        Fragment fragment;
        String tag;
        // The new submission gets USE_PAST_DATA passed on, which makes it read its values from
        // currentHistory; the display instead gets isEditable.
        if (usePastData) {
            bundle.putBoolean("USE_PAST_DATA", true);
            fragment = new SubmitNewFragment();
            tag = "SubmitNewFragment";
        } else {
            bundle.putBoolean("isEditable", true);
            fragment = new DisplayFragment();
            tag = "pdfDisplay";
        }
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public void onItemLongClick(SubmissionHistory history) {
    }
}
