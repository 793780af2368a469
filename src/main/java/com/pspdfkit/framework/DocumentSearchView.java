/*
 * Runs a case-insensitive substring search over every page's text on an IO thread and lists the
 * matches as SearchResult rows in an annotation list adapter. Each edit of the field calls
 * search(), which first disposes the previous search and clears the list, so at most one search is
 * subscribed and results never mix. Matches are handed over on the main thread before the adapter
 * is touched. Showing the view focuses the field and raises the keyboard; hiding it lowers the
 * keyboard.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The search view of {@link com.pspdfkit.ui.PdfActivity}, shown over the document: the text typed
 * into its field is looked for, ignoring case, in the text of each page, in the background. The
 * matches are listed with the text around them and their page, and a tap opens the page. An empty
 * field lists nothing.
 */
public final class DocumentSearchView extends LinearLayout {
    /** The characters shown on each side of a match. */
    private static final int CONTEXT_LENGTH = 20;

    @NonNull private final PdfDocument document;
    @NonNull private final EditText field;
    @NonNull private final AnnotationListAdapter adapter;
    /**
     * The search last started, kept so the next edit can dispose it; it stays set after it
     * finishes.
     */
    @Nullable private Disposable search;

    public DocumentSearchView(@NonNull Context context, @NonNull PdfDocument document, @NonNull final DocumentOutlineView.OnPageClickListener listener) {
        super(context);
        this.document = document;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pspdf__search_view, this);
        field = findViewById(R.id.pspdf__search_edit_text);
        adapter = new AnnotationListAdapter(context);
        adapter.textColor = Color.BLACK;
        adapter.infoColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark);
        final ListView results = findViewById(R.id.pspdf__search_list_view);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter here holds only SearchResult items, since search adds nothing else.
                // The listener gets the zero-based page.
                listener.onPageClick(((SearchResult) adapter.items.get(position)).pageIndex);
            }
        });
        field.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, deletions included, so emptying the field empties the
                // list.
                search(s.toString());
            }
        });
    }

    /** The field takes the focus and the keyboard while the view shows. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            field.requestFocus();
            InteractionHelpers.showKeyboard(field);
        } else {
            InteractionHelpers.hideKeyboard(field);
        }
    }

    /** Lists the matches of the text, once found; a search still running is dropped. */
    private void search(@NonNull final String text) {
        if (search != null) {
            search.dispose();
        }
        // The list is cleared before the empty check, so an emptied field leaves an empty list.
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        if (text.isEmpty()) {
            return;
        }
        search = Single.fromCallable(new Callable<List<SearchResult>>() {
            @Override
            public List<SearchResult> call() {
                final List<SearchResult> matches = new ArrayList<>();
                for (int page = 0; page < document.getPageCount(); page++) {
                    // Runs of whitespace, line breaks included, become one space, so a phrase
                    // typed with single spaces matches across line breaks in the page.
                    final String pageText = document.getPageText(page).replaceAll("\\s+", " ");
                    // Tries each start where the whole text still fits; a text longer than the
                    // page gives a negative bound and no tries.
                    for (int i = 0; i <= pageText.length() - text.length(); i++) {
                        if (pageText.regionMatches(true, i, text, 0, text.length())) {
                            // Keeps up to 20 characters on each side, clipped at the page's ends.
                            // A 3-character match at 5 in a 100-character page gives characters 0
                            // to 27, with outer spaces trimmed.
                            matches.add(new SearchResult(page, pageText.substring(Math.max(0, i - CONTEXT_LENGTH),
                                Math.min(pageText.length(), i + text.length() + CONTEXT_LENGTH)).trim()));
                            // Skips past the match so matches don't overlap: with the loop's i++,
                            // the next try starts at i plus the text's length. Searching "aa" in
                            // "aaaa" finds 0 and 2, not 1.
                            i += text.length() - 1;
                        }
                    }
                }
                return matches;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SearchResult>>() {
            @Override
            public void accept(List<SearchResult> matches) {
                adapter.items.addAll(matches);
                adapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure the list stays as cleared, and the error is only logged.
                Logger.log(Log.ERROR, "PSPDFKit.Search", throwable, "The document's text could not be searched.");
            }
        });
    }

    /** A match: the text around it, over its page. */
    private final class SearchResult implements AnnotationListAdapter.ListItem {
        @IntRange(from = 0) final int pageIndex;
        @NonNull private final String text;

        SearchResult(@IntRange(from = 0) int pageIndex, @NonNull String text) {
            this.pageIndex = pageIndex;
            this.text = text;
        }

        @NonNull
        @Override
        public String getTitle() {
            return text;
        }

        @NonNull
        @Override
        public String getSubtitle() {
            // Shown page numbers count from one, so index 0 reads as page 1.
            return AccessibilityUtils.getString(getContext(), R.string.pspdf__annotation_list_page, null, pageIndex + 1);
        }

        @Nullable
        @Override
        public Drawable getIcon() {
            return null;
        }
    }
}
