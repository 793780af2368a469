/*
 * Inflates one layout whose three tabs and three lists are paired by index, so tabs[i] shows
 * lists[i]. The constructor flattens the outline once and keeps each entry's depth in an identity
 * map that the outline adapter reads for indents. Annotations and bookmarks are loaded only by
 * refresh, which takes the current page and should run before the view is shown. The bookmark
 * pages are written back to the document's data after each add, reorder and delete, and read from
 * there again on each refresh.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.datastore.DocumentData;
import com.pspdfkit.document.datastore.DocumentDataStore;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outline view of {@link com.pspdfkit.ui.PdfActivity}, shown over the document: under a row
 * of tabs, one of the lists that the activity configuration enables. The document's outline: a tap
 * on an entry with entries below it shows or hides them, a tap on another entry opens its page.
 * The annotations of the document by page: a tap opens the annotation's page. The bookmarks, kept
 * for the document in its {@link DocumentDataStore}: one is added for the current page, a tap
 * opens its page, and while editing they are moved and swiped away.
 */
public final class DocumentOutlineView extends LinearLayout implements BookmarkAdapter.BookmarkListener {
    /** The pages of the bookmarks, in their order, in the document's data. */
    private static final String BOOKMARKS_KEY = "PSPDFKit.bookmarks";

    /** Opens the page that a tap in a list asks for. */
    public interface OnPageClickListener {
        void onPageClick(@IntRange(from = 0) int pageIndex);
    }

    @NonNull private final PdfDocument document;
    @NonNull private final OnPageClickListener listener;
    @NonNull private final OutlineAdapter outlineAdapter = new OutlineAdapter();
    @NonNull private final AnnotationListAdapter annotationAdapter;
    @NonNull private final BookmarkAdapter bookmarkAdapter;
    @NonNull private final SwipeCallback swipeCallback;
    /** The depth of each outline entry in the tree, for its indent. */
    @NonNull private final Map<OutlineElement, Integer> depths = new IdentityHashMap<>();
    /**
     * Tab buttons and the lists they show, in the same order: outline, annotations, bookmarks.
     * showList relies on index i of one matching index i of the other.
     */
    @NonNull private final View[] tabs;
    @NonNull private final View[] lists;
    private final boolean bookmarksEnabled;
    /**
     * The page that refresh was last given; the add button bookmarks it. It stays 0 until refresh
     * first runs.
     */
    private int currentPage;

    public DocumentOutlineView(@NonNull Context context, @NonNull PdfDocument document, @NonNull PdfActivityConfiguration configuration,
                               @NonNull OnPageClickListener listener) {
        super(context);
        this.document = document;
        this.listener = listener;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pspdf__outline_view, this);
        tabs = new View[] {findViewById(R.id.pspdf__outline_tab_outline), findViewById(R.id.pspdf__outline_tab_annotations),
            findViewById(R.id.pspdf__outline_tab_bookmarks)};
        lists = new View[] {findViewById(R.id.pspdf__outline_list), findViewById(R.id.pspdf__outline_annotation_list),
            findViewById(R.id.pspdf__outline_bookmarks)};
        // Title and secondary text colours, shared by the annotation and bookmark lists.
        final int textColor = Color.BLACK;
        final int infoColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark);

        // Only the outline is read here; annotations and bookmarks wait for refresh.
        final List<OutlineElement> outline = document.getInternal().outline;
        final List<OutlineElement> entries = new ArrayList<>();
        addEntries(outline, 0, entries);
        outlineAdapter.addItems(entries);
        // At first only the top entries show.
        final List<Integer> branches = new ArrayList<>();
        // Collects the positions of depth-0 entries that have children. For a tree A(A1, A2), B,
        // only position 0 is collected, since B has no children.
        for (int i = 0; i < entries.size(); i++) {
            if (depths.get(entries.get(i)) == 0 && !entries.get(i).getChildren().isEmpty()) {
                branches.add(i);
            }
        }
        outlineAdapter.setExpandedPositions(branches, false);
        final RecyclerView outlineList = (RecyclerView) lists[0];
        outlineList.setLayoutManager(new LinearLayoutManager(context));
        outlineList.setAdapter(outlineAdapter);

        annotationAdapter = new AnnotationListAdapter(context);
        annotationAdapter.textColor = textColor;
        annotationAdapter.infoColor = infoColor;
        final ListView annotationList = (ListView) lists[1];
        annotationList.setAdapter(annotationAdapter);
        annotationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Page header rows are items too, so only annotation rows open a page; a tap on a
                // header does nothing.
                final AnnotationListAdapter.ListItem item = annotationAdapter.getItemAt(position);
                if (item instanceof AnnotationListAdapter.AnnotationItem) {
                    DocumentOutlineView.this.listener.onPageClick(((AnnotationListAdapter.AnnotationItem) item).annotation.getPageIndex());
                }
            }
        });

        // This view is the bookmark listener, so taps, moves and deletes in the list come back to
        // onBookmarkClick, onBookmarkMoved and onBookmarkDelete.
        bookmarkAdapter = new BookmarkAdapter(context, this);
        bookmarkAdapter.backgroundColor = Color.WHITE;
        bookmarkAdapter.titleColor = textColor;
        bookmarkAdapter.subtitleColor = infoColor;
        // The swipe callback gets the red background and the delete icon, and the gap decoration
        // takes its white paint from this callback's setup.
        swipeCallback = new SwipeCallback(bookmarkAdapter);
        swipeCallback.background = new Paint();
        swipeCallback.background.setColor(ContextCompat.getColor(context, R.color.pspdf__color_red_light));
        swipeCallback.icon = ContextCompat.getDrawable(context, R.drawable.pspdf__ic_delete);
        final AnimationGapDecoration gapDecoration = new AnimationGapDecoration(swipeCallback);
        gapDecoration.gapPaint = new Paint();
        gapDecoration.gapPaint.setColor(Color.WHITE);
        final RecyclerView bookmarkList = findViewById(R.id.pspdf__outline_bookmark_list);
        bookmarkList.setLayoutManager(new LinearLayoutManager(context));
        bookmarkList.setAdapter(bookmarkAdapter);
        bookmarkList.addItemDecoration(gapDecoration);
        // Attaching the helper routes drags and swipes on bookmark rows through swipeCallback.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(bookmarkList);
        findViewById(R.id.pspdf__outline_bookmark_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the current page, saves the whole list, then tells the adapter about
                // just the new last row. Nothing checks for duplicates, so a page can be
                // bookmarked more than once.
                bookmarkAdapter.bookmarks.add(new Bookmark(null, currentPage));
                saveBookmarks(bookmarkAdapter.bookmarks);
                bookmarkAdapter.notifyItemInserted(bookmarkAdapter.bookmarks.size() - 1);
            }
        });
        ((ToggleButton) findViewById(R.id.pspdf__outline_bookmark_edit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While editing, rows are dragged to move them and swiped away to delete them.
                swipeCallback.swipeEnabled = isChecked;
                bookmarkAdapter.setReorderMode(isChecked);
            }
        });

        // A tab for each list there is; the first one shows.
        bookmarksEnabled = configuration.isBookmarkListEnabled();
        // The outline tab shows only if the configuration enables it and the document has an
        // outline, so an empty outline never gets a tab.
        final boolean[] enabled = {configuration.isOutlineEnabled() && !outline.isEmpty(), configuration.isAnnotationListEnabled(), bookmarksEnabled};
        int first = -1;
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the index for the listener, which runs later after i has moved on.
            final int tab = i;
            tabs[i].setVisibility(enabled[i] ? VISIBLE : GONE);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList(tab);
                }
            });
            // first ends as the lowest enabled index; with only bookmarks enabled it is 2. If no
            // list is enabled it stays -1, and showList(-1) hides every list while leaving every
            // tab enabled.
            if (enabled[i] && first < 0) {
                first = i;
            }
        }
        showList(first);
    }

    /**
     * Depth-first walk that records each element before its children, so the flat list reads in
     * outline order. A(A1, A2), B becomes A, A1, A2, B with depths 0, 1, 1, 0.
     */
    private void addEntries(@NonNull List<OutlineElement> elements, int depth, @NonNull List<OutlineElement> entries) {
        for (OutlineElement element : elements) {
            depths.put(element, depth);
            entries.add(element);
            addEntries(element.getChildren(), depth + 1, entries);
        }
    }

    /** Shows the list of the tab, the tab itself disabled. */
    private void showList(int tab) {
        // Disabling the current tab marks it as the one shown and makes a tap on it do nothing.
        for (int i = 0; i < lists.length; i++) {
            lists[i].setVisibility(i == tab ? VISIBLE : GONE);
            tabs[i].setEnabled(i != tab);
        }
    }

    /**
     * Reads the document's annotations and bookmarks again, as the view is shown; a bookmark is
     * added for the current page.
     */
    public void refresh(@IntRange(from = 0) int currentPage) {
        // Stored first, so a bookmark added afterwards uses this page.
        this.currentPage = currentPage;
        // The annotation list is rebuilt from scratch: each page with annotations gives a header
        // row followed by one row per annotation, and a page without any adds nothing. Two
        // annotations on page 0 and one on page 2 give header 0, two rows, header 2, one row.
        annotationAdapter.items.clear();
        for (int page = 0; page < document.getPageCount(); page++) {
            final List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(page);
            if (!annotations.isEmpty()) {
                annotationAdapter.items.add(annotationAdapter.new PageItem(page));
            }
            for (Annotation annotation : annotations) {
                annotationAdapter.items.add(annotationAdapter.new AnnotationItem(annotation));
            }
        }
        annotationAdapter.notifyDataSetChanged();
        // Bookmarks are read only when their list is enabled. A new list replaces the adapter's,
        // and a document with nothing saved under the key gets an empty one.
        if (bookmarksEnabled) {
            bookmarkAdapter.bookmarks = new ArrayList<>();
            final List<Integer> pages = documentData().getIntList(BOOKMARKS_KEY);
            if (pages != null) {
                for (int page : pages) {
                    bookmarkAdapter.bookmarks.add(new Bookmark(null, page));
                }
            }
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    private DocumentData documentData() {
        // Looked up on each call, so bookmarks are read from and written to the store every time
        // rather than kept here.
        return DocumentDataStore.getInstance().getDataForDocument(document);
    }

    private void saveBookmarks(@NonNull List<Bookmark> bookmarks) {
        // Only page indexes are stored, in list order; refresh rebuilds each bookmark from its
        // page alone, so nothing but the page and the order survives.
        final List<Integer> pages = new ArrayList<>(bookmarks.size());
        for (Bookmark bookmark : bookmarks) {
            pages.add(bookmark.getPageIndex());
        }
        documentData().putIntList(BOOKMARKS_KEY, pages);
    }

    @Override
    public void onBookmarkClick(@NonNull Bookmark bookmark, int position) {
        listener.onPageClick(bookmark.getPageIndex());
    }

    /** Told for every bookmark in its new order: the order is saved once, with the last. */
    @Override
    public void onBookmarkMoved(@NonNull Bookmark bookmark, int position) {
        // Positions count from 0, so the save happens on the call for the last slot; with three
        // bookmarks that is position 2.
        if (position == bookmarkAdapter.bookmarks.size() - 1) {
            saveBookmarks(bookmarkAdapter.bookmarks);
        }
    }

    @Override
    public boolean onBookmarkDelete(@NonNull Bookmark bookmark) {
        // Saves the pages as they will be without this bookmark, working on a copy, so this method
        // does not change bookmarkAdapter.bookmarks. remove drops only the first equal element.
        final List<Bookmark> kept = new ArrayList<>(bookmarkAdapter.bookmarks);
        kept.remove(bookmark);
        saveBookmarks(kept);
        return true;
    }

    /** The outline as a list: an entry's title, indented by its depth, marked + while its entries are hidden. */
    private final class OutlineAdapter extends TreeAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain text views built in code, at least 48dp tall and centred vertically.
            final TextView view = new TextView(parent.getContext());
            view.setTextColor(Color.BLACK);
            view.setTextSize(16);
            view.setMinHeight(ViewUtils.dpToPx(parent.getContext(), 48));
            view.setGravity(android.view.Gravity.CENTER_VERTICAL);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since rows shift as entries are shown and
                    // hidden. NO_POSITION means the row has no current place in the adapter, so
                    // the tap is ignored.
                    final int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final OutlineElement element = (OutlineElement) getItem(position);
                    // The adapter's names are reversed: collapse shows the hidden entries, expand hides them.
                    if (element.isExpandable()) {
                        collapse(position);
                    } else if (!element.getChildren().isEmpty()) {
                        expand(position);
                    } else if (element.getPageIndex() >= 0) {
                        listener.onPageClick(element.getPageIndex());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final OutlineElement element = (OutlineElement) getItem(position);
            final int padding = ViewUtils.dpToPx(holder.itemView.getContext(), 16);
            // The indent is 16dp per level on top of a 16dp base, so depth 0 starts 16dp from the
            // left and depth 2 starts 48dp from the left.
            holder.itemView.setPadding(padding * (1 + depths.get(element)), 0, padding, 0);
            ((TextView) holder.itemView).setText(element.isExpandable() ? element.getTitle() + " +" : element.getTitle());
        }
    }
}
