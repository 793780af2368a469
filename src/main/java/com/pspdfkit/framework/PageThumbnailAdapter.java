/*
 * Feeds a RecyclerView grid of page thumbnails, taking page count, page sizes and pixels from the
 * PDF document or, when documentEditor is set, from that editor. Binding a holder sets its label
 * and highlight, shows a plain-color placeholder sized to the page's aspect ratio, queues a
 * PendingThumbnail and posts renderRunnable to fire 100 ms later. renderNextThumbnail takes pages
 * from the queue in ascending index order and renders each on the computation scheduler. On the
 * main thread it swaps the placeholder for a fading bitmap drawable, then takes the next page.
 * Each holder's view tag ties a late result to the page the holder shows now.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;

public final class PageThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * One queued render: the holder to fill, its page, and the bitmap size computed at bind time,
     * which the render uses as is instead of reading the page size again.
     */
    static final class PendingThumbnail {
        final ThumbnailViewHolder holder;
        final int                 pageIndex;
        final int                 thumbnailWidth;
        final int                 thumbnailHeight;

        PendingThumbnail(ThumbnailViewHolder holder, int pageIndex, int thumbnailWidth, int thumbnailHeight) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.thumbnailWidth = thumbnailWidth;
            this.thumbnailHeight = thumbnailHeight;
        }
    }

    @NonNull
    final Context context;
    @Nullable
    public  NativeDocumentEditor  documentEditor;
    @NonNull
    final PdfDocument     document;
    /**
     * -1 matches no page index, so no thumbnail is highlighted; highlighting is also skipped
     * whenever documentEditor is set.
     */
    public        int                               selectedPage      = -1;
    public        boolean                           showPageLabels;
    /**
     * Keeps the smallest page index at the head, so poll() serves pages top to bottom whatever
     * order they were bound in; 15 is only the starting capacity. onBindViewHolder removes a
     * rebound holder's old entries.
     */
    @NonNull
    final         PriorityQueue<PendingThumbnail>   pendingQueue      = new PriorityQueue<>(15,
        new Comparator<PendingThumbnail>() {
          @Override
          public final int compare(PendingThumbnail a1, PendingThumbnail a2) {
            if (a1.pageIndex < a2.pageIndex) {
              return -1;
            }
            return a1.pageIndex == a2.pageIndex ? 0 : 1;
          }
        });
    @NonNull
    private final PageSelectionManager itemListener;
    private final ThemeResourceIds labelStyle;
    private final int                 thumbnailWidth;
    @ColorInt
    final int backgroundColor;
    @ColorInt
    final int labelColor;
    @ColorInt
    final Integer                 placeholderColor;
    final boolean                 invertColors;
    final boolean                 toGrayscale;
    final ArrayList<AnnotationType> excludedAnnotationTypes;
    @Nullable
    private final ThumbnailGridRecyclerView.OnPageInteractionListener thumbnailListener;
    @NonNull
    private final Handler                                     handler           = new Handler();
    /**
     * Each bind that queues a page removes the earlier post and posts this again with a 100 ms
     * delay, so a fast scroll keeps pushing back the start of rendering until binds pause.
     */
    @NonNull
    private final Runnable                                    renderRunnable    = new Runnable() {
        @Override
        public final void run() {
            PageThumbnailAdapter.this.renderNextThumbnail();
        }
    };

    /**
     * Counts the editor's pages when an editor is set, so the grid follows the editor instead of
     * the document.
     */
    @Override
    public final int getItemCount() {
        return this.documentEditor == null ? this.document.getPageCount() : this.documentEditor
            .getPageCount();
    }

    /**
     * Ids equal positions, so an item's id changes when its page moves to another position.
     */
    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailItemView itemView = new ThumbnailItemView(this.context);
        return new ThumbnailViewHolder(itemView, this.thumbnailListener, this.itemListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pageIndex) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        // A recycled holder may still have a queued entry or a render in flight for its old page;
        // both are dropped here before the new page is set up.
        Iterator iterator = this.pendingQueue.iterator();

        while (iterator.hasNext()) {
            if (((PendingThumbnail) iterator.next()).holder == holder) {
                iterator.remove();
            }
        }

        if (holder.pendingDisposable != null) {
            holder.pendingDisposable.dispose();
            holder.pendingDisposable = null;
        }

        final ThumbnailItemView itemView = (ThumbnailItemView) holder.itemView;
        boolean documentEditorExists = this.documentEditor != null;
        // Document page labels are used only when there is no editor and showPageLabels is on;
        // otherwise the label is the 1-based number, e.g. index 0 shows "1".
        if (!documentEditorExists && this.showPageLabels) {
            boolean absPageNo = true;
            String pageLabel = this.document.getPageLabel(pageIndex, absPageNo);
            itemView.setItemLabelText(pageLabel);
        } else {
            itemView.setItemLabelText(String.valueOf(pageIndex + 1));
        }

        ThemeResourceIds labelStyleIds = this.labelStyle;
        itemView.setItemLabelStyle(labelStyleIds.styleRes);
        labelStyleIds = this.labelStyle;
        itemView.setItemLabelBackground(labelStyleIds.drawableRes);
        boolean highlighted;
        if (!documentEditorExists && pageIndex == this.selectedPage) {
            highlighted = true;
        } else {
            highlighted = false;
        }

        itemView.setHighlighted(highlighted);
        Size pageSize = null;

        float width;
        // With an editor the rotated size is used, so a page rotated in the editor gets a
        // thumbnail with its proportions swapped.
        if (documentEditorExists) {
            pageSize = this.documentEditor.getRotatedPageSize(pageIndex);
            width = pageSize.width;
        } else {
            pageSize = this.document.getPageSize(pageIndex);
            width = pageSize.width;
        }

        float height = pageSize.height;
        // A zero side would break the ratio below, so such pages get a white placeholder and are
        // never queued for rendering.
        if (width != (float) 0 && height != (float) 0) {
            // Height follows the fixed width and is truncated, then the render size is fitted to
            // the tighter side. For a 612×792 page and width 200: thumbnailHeight = (int)258.82 =
            // 258; 258/792 ≈ 0.3258 is below 200/612 ≈ 0.3268, so thumbWidth = (int)(612 ×
            // 258/792) = 199 and the bitmap is 199×258.
            int thumbnailHeight = (int) (this.thumbnailWidth * (height / width));
            int thumbWidth = this.thumbnailWidth;
            int thumbHeight = thumbnailHeight;
            if (thumbnailHeight / height < this.thumbnailWidth / width) {
                thumbWidth = (int) (width * ((double) thumbnailHeight / height));
            } else {
                thumbHeight = (int) (height * ((double) this.thumbnailWidth / width));
            }

            // The thumbnail view is laid out at thumbnailWidth × thumbnailHeight, 200×258 in the
            // example, which can be a pixel wider or taller than the rendered bitmap.
            ViewGroup.LayoutParams layoutParams = itemView.getThumbnailView().getLayoutParams();
            if (layoutParams.width != thumbWidth || layoutParams.height != thumbHeight) {
                layoutParams.width = this.thumbnailWidth;
                layoutParams.height = thumbnailHeight;
                itemView.getThumbnailView().setLayoutParams(layoutParams);
            }

            // The placeholder follows the inverted page colors.
            int bgColor = this.invertColors ? this.backgroundColor ^ 0xffffff : this.backgroundColor;

            // XOR with 0xffffff flips the RGB bits and keeps alpha, e.g. opaque white 0xFFFFFFFF
            // becomes opaque black 0xFF000000. The placeholder fills the whole laid-out size.
            itemView.setThumbnailDrawable(new SizedColorDrawable(bgColor, this.thumbnailWidth,
                thumbnailHeight));
            itemView.setContentDescription(AccessibilityUtils.getString(this.context,
                R.string.pspdf__page_with_number, itemView,
                new Object[]{Integer.valueOf(pageIndex + 1)}));
            // The tag records the page this view shows now; onSuccess compares it with the
            // rendered page and drops results for a view that was rebound in the meantime.
            itemView.setTag(Integer.valueOf(pageIndex));
            PendingThumbnail pendingThumbnail = new PendingThumbnail(holder, pageIndex, thumbWidth,
                thumbHeight);
            // Because older entries for this holder were removed above, the holder has at most one
            // queued entry, for its current page.
            this.pendingQueue.add(pendingThumbnail);
            this.handler.removeCallbacks(this.renderRunnable);
            this.handler.postDelayed(this.renderRunnable, 100L);
        } else {
            itemView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
        thumbnailHolder.itemView.clearAnimation();
    }

    /**
     * Renders the lowest queued page and, on success or error, calls itself again, so at most one render
     * chain runs from this method at a time. An empty queue ends the chain until the next bind
     * posts the runnable.
     */
    void renderNextThumbnail() {
        final PendingThumbnail pending = this.pendingQueue.poll();
        if (pending != null) {
            final ThumbnailViewHolder holder = pending.holder;
            final int pageIndex = pending.pageIndex;
            final int width = pending.thumbnailWidth;
            final int height = pending.thumbnailHeight;
            // The current drawable, normally the bind placeholder, is captured now and passed to
            // FadeInBitmapDrawable along with the new bitmap.
            final Drawable thumbnailDrawable = ((ThumbnailItemView) holder.itemView)
                .getThumbnailDrawable();
            // Start time for the fade decision in the mapping step below.
            final long uptimeMillis = SystemClock.uptimeMillis();
            // defer holds all of this back until subscription, so the bitmap swap and request
            // building run on the computation scheduler set by subscribeOn, not on the main
            // thread.
            Single thumbnailSingle = Single.defer(new Callable() {
                @Override
                public final Object call() throws Exception {
                    // The holder's previous bitmap goes to recycleBitmap before a width×height
                    // bitmap is taken from obtainBitmap. The new one is stored on the holder, so
                    // the holder's next render hands it back.
                    ServiceLocator.getAnalyticsState().recycleBitmap(holder.thumbnail);
                    holder.thumbnail = ServiceLocator.getAnalyticsState().obtainBitmap(width, height);
                    Single<Bitmap> bitmap;
                    if (PageThumbnailAdapter.this.documentEditor == null) {
                        // Without an editor the page is rendered from the document at rotation 0
                        // with the configuration's colors, grayscale, inversion and excluded
                        // annotation types.
                        PageRenderRequest2.Builder requestBuilder = (new PageRenderRequest2.Builder(
                            PageThumbnailAdapter.this.document.getInternal(),
                            pageIndex)).setRenderType(5).setBitmap(holder.thumbnail).setWidth(holder
                            .thumbnail.getWidth()).setHeight(holder.thumbnail.getHeight())
                            .setBackgroundColor(PageThumbnailAdapter.this.backgroundColor)
                            .setTintColor(Integer.valueOf(PageThumbnailAdapter.this.labelColor));
                        requestBuilder.formHighlightColor = PageThumbnailAdapter.this
                            .placeholderColor;
                        PageRenderRequest2 renderRequest = requestBuilder.setRotation(Integer.valueOf(0))
                            .setToGrayscale(PageThumbnailAdapter.this.toGrayscale).setInvertColors
                                (PageThumbnailAdapter.this.invertColors)
                            .setExcludedAnnotationTypes(PageThumbnailAdapter.this
                                .excludedAnnotationTypes).build();
                        bitmap = PageRenderer.renderFullPage2(renderRequest);
                    } else {
                        // With an editor the editor's page state is rendered, with the same color
                        // and filter settings applied on top of useDefaults().
                        AnnotationRenderRequest editorRequest;
                        editorRequest = (new AnnotationRenderRequest.Builder(
                            PageThumbnailAdapter.this.document.getInternal(),
                            pageIndex, PageThumbnailAdapter.this.documentEditor))
                            .useDefaults().setBitmap(holder.thumbnail)
                            .setWidth(holder.thumbnail.getWidth())
                            .setHeight(holder.thumbnail.getHeight()).setBackgroundColor
                                (PageThumbnailAdapter.this.backgroundColor)
                            .setTintColor(PageThumbnailAdapter.this.labelColor).setFormHighlightColor
                                (PageThumbnailAdapter.this.placeholderColor)
                            .setToGrayscale(PageThumbnailAdapter.this.toGrayscale)
                            .setInvertColors(PageThumbnailAdapter.this.invertColors)
                            .setExcludedAnnotationTypes(PageThumbnailAdapter.this
                                .excludedAnnotationTypes)
                            .build();
                        bitmap = PageRenderer.renderDocumentEditorPage2(editorRequest);
                    }

                    return bitmap;
                }
            });
            Function<Bitmap, FadeInBitmapDrawable> function  = new Function<Bitmap, FadeInBitmapDrawable>() {
                @Override
                public final FadeInBitmapDrawable apply(Bitmap bitmap) throws Exception {
                    long time = SystemClock.uptimeMillis();
                    // Results ready within 50 ms of the start get fadeIn false. For example, a 30
                    // ms render passes false while a 120 ms render passes true.
                    boolean fadeIn = time - uptimeMillis > 50L;
                    return new FadeInBitmapDrawable(context.getResources(), bitmap, thumbnailDrawable,
                        fadeIn);
                }
            };
            Single single = thumbnailSingle.map(function);
            ServiceLocator.getRenderStates();
            // The returned disposable is kept on the holder so that a rebind can cancel this
            // render before the holder is queued again.
            holder.pendingDisposable = (Disposable) single
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new SimpleSingleObserver() {
                    @Override
                    public final void onSuccess(Object result) {
                        FadeInBitmapDrawable fadingDrawable = (FadeInBitmapDrawable) result;
                        // A holder rebound to another page in the meantime has a different tag, so
                        // the stale bitmap is not shown, but the chain goes on either way.
                        if (((Integer) ((ThumbnailItemView) holder.itemView).getTag()).intValue()
                            == pageIndex) {
                            ((ThumbnailItemView) holder.itemView).setThumbnailDrawable(fadingDrawable);
                        }

                        // Continues the chain with the next queued page.
                        PageThumbnailAdapter.this.renderNextThumbnail();
                    }

                    @Override
                    public final void onError(Throwable e) {
                        // A failed page keeps its placeholder; the chain still moves on.
                        super.onError(e);
                        PageThumbnailAdapter.this.renderNextThumbnail();
                    }
                });
        }

    }

    /**
     * Colors, grayscale, inversion and excluded annotation types are read from configuration once,
     * here. labelColor is the annotation theme color for this document, and placeholderColor is
     * the form selection highlight color.
     */
    public PageThumbnailAdapter(@NonNull Context context, @NonNull PdfDocument document,
                                @NonNull ThemeResourceIds labelStyle,
                                @Nullable ThumbnailGridRecyclerView.OnPageInteractionListener
                                    thumbnailListener, @NonNull PageSelectionManager
                                    itemListener, @NonNull PdfConfiguration configuration, int
                                    thumbnailWidth, boolean showPageLabels) {
        this.context = context;
        this.document = document;
        this.labelStyle = labelStyle;
        this.backgroundColor = configuration.getBackgroundColor();
        this.labelColor = ThemeConfigurations.getAnnotationThemeColor(configuration, document);
        this.placeholderColor = ThemeConfigurations.getFormSelectionHighlightColor();
        this.invertColors = configuration.isInvertColors();
        this.toGrayscale = configuration.isToGrayscale();
        this.showPageLabels = showPageLabels;
        this.thumbnailListener = thumbnailListener;
        this.itemListener = itemListener;
        this.thumbnailWidth = thumbnailWidth;
        this.excludedAnnotationTypes = configuration.getExcludedAnnotationTypes();
    }
}
