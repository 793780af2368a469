package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.ConfigurationUtils;
import com.pspdfkit.framework.ItemDragListener;
import com.pspdfkit.framework.PageSelectionManager;
import com.pspdfkit.framework.PageThumbnailAdapter;
import com.pspdfkit.framework.ThemeResourceIds;
import com.pspdfkit.framework.ThumbnailDragCallback;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.PdfDocumentEditor;

/**
 * The grid of page thumbnails. With a document editor, its pages are the editor's: they can be
 * selected, and a long press drags a page to another place.
 */
public class ThumbnailGridRecyclerView extends RecyclerView implements ItemDragListener {

    /** Hears what the user does with the pages of the grid. */
    public interface OnPageInteractionListener {
        void onPageSelectionStateChanged();

        void onPageClick(int position);

        void onPageLongClick(int position);
    }

    /** Thumbnails are this wide, in dp. */
    private static final int THUMBNAIL_WIDTH_DP = 120;

    @NonNull public final PageSelectionManager selectionManager = new PageSelectionManager();
    @NonNull private final ItemTouchHelper dragHelper = new ItemTouchHelper(new ThumbnailDragCallback(this));
    /** Set with the document; the drag helper is attached only while there is an editor. */
    private PageThumbnailAdapter adapter;
    private PdfDocumentEditor documentEditor;

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        super(context);
        // Three thumbnails per row, whatever the width of the view.
        setLayoutManager(new GridLayoutManager(context, 3));
    }

    /**
     * Shows the pages of the document, or of the editor when one is given; only an editor's pages
     * can be moved.
     */
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration,
                            @Nullable PdfDocumentEditor documentEditor, @Nullable OnPageInteractionListener listener) {
        this.documentEditor = documentEditor;
        // The placeholder and form colours of the thumbnails come from the theme.
        ConfigurationUtils.parseThemeConfigurations(getContext());
        // The listener goes to the thumbnails alone: they tell it of a tap's selection change, which
        // the selection manager would tell it again.
        adapter = new PageThumbnailAdapter(getContext(), document, new ThemeResourceIds(), listener, selectionManager,
            configuration, ViewUtils.dpToPx(getContext(), THUMBNAIL_WIDTH_DP), true);
        // The adapter takes the editor's native editor, or null when there is no editor, so it
        // shows the document's own pages.
        adapter.documentEditor = documentEditor == null ? null : documentEditor.nativeEditor;
        setAdapter(adapter);
        // Passing null detaches the helper from any grid it was on. A later call without an editor
        // therefore also turns dragging off.
        dragHelper.attachToRecyclerView(documentEditor == null ? null : this);
    }

    @Override
    public void onDragStarted(@NonNull ViewHolder item) {
    }

    @Override
    public void onItemMoved(@NonNull ViewHolder origin, @NonNull ViewHolder target) {
        int from = origin.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder that is not yet laid out has no adapter position. Skipping the move keeps the
        // editor and the adapter in the same order.
        if (from == NO_POSITION || to == NO_POSITION) {
            return;
        }
        // The editor is not null here, because the drag helper is only attached while there is
        // one. The editor moves first, so the adapter mirrors its new order.
        documentEditor.movePage(from, to);
        // This only moves the item. The labels of the passed pages stay stale until the drag ends.
        adapter.notifyItemMoved(from, to);
    }

    /** The moved page and the pages it passed are bound again, so their labels follow the new order. */
    @Override
    public void onDragEnded(@NonNull ViewHolder item) {
        adapter.notifyDataSetChanged();
    }
}
