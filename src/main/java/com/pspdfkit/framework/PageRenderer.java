/*
 * Draws a page view from a bitmap rendered off the main thread, and offers three static renderers:
 * whole page, page region and document-editor page. Each one wraps its work in a Single that runs
 * on the document's render scheduler for the request priority. That Single takes the caller's
 * reusable bitmap or a pooled one and builds a native rendering config from the request. It
 * renders while holding a lock on the bitmap, then emits the bitmap. If the subscriber disposes
 * before or after native rendering, a pooled bitmap goes back to the pool and nothing is emitted.
 * The instance side cancels the previous render on each refresh and recycles its old bitmap only
 * once a new one arrives.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeFormRenderingConfig;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.framework.views.page.PageLayout;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Renders pages to bitmaps on the document's render scheduler, drawing either into a caller bitmap
 * or a pooled one. An instance renders the page of a {@link PdfPageView} at the view's size and
 * draws it.
 */
public class PageRenderer extends PdfPageView.PageDrawableProvider {

    /** Larger page views get a bitmap of this many pixels, drawn scaled up. */
    private static final int MAX_BITMAP_PIXELS = 4096 * 1024;

    /**
     * Passed to every render request that refresh builds.
     */
    @NonNull private final ArrayList<AnnotationType> excludedAnnotationTypes;
    /**
     * Bitmap filtering smooths the stretch in draw, which scales the bitmap up whenever the view
     * exceeds MAX_BITMAP_PIXELS.
     */
    @NonNull private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by each draw call so no Rect is allocated per frame.
     */
    @NonNull private final Rect destination = new Rect();
    /** The last rendered page, drawn over the whole view. */
    @Nullable private Bitmap pageBitmap;
    /**
     * The pending render; it is disposed before a new one starts and on release, so only the
     * latest request can replace pageBitmap.
     */
    @Nullable private Disposable rendering;

    public PageRenderer(@NonNull PdfPageView pageView, @NonNull PageLayout.State pageState,
                        @NonNull ArrayList<AnnotationType> excludedAnnotationTypes) {
        super(pageView, pageState);
        this.excludedAnnotationTypes = excludedAnnotationTypes;
    }

    /** Renders the page again at the size of its view, unless its page layout turned rendering off. */
    public void refresh() {
        refresh(null);
    }

    /**
     * Renders the page again as {@link #refresh()} does, then runs onRendered once the new page is
     * shown (at once if the page is not rendered now).
     */
    public void refresh(@Nullable final Runnable onRendered) {
        final int width = pageView.getWidth();
        final int height = pageView.getHeight();
        // A view that has not been laid out yet (zero size), or whose parent has rendering turned
        // off, skips rendering but still runs onRendered, so a caller waiting on it always gets
        // the callback.
        if (width <= 0 || height <= 0 || !pageView.getParentView().isRenderingEnabled()) {
            if (onRendered != null) {
                onRendered.run();
            }
            return;
        }
        // Scaling both sides by the square root keeps the aspect ratio and caps the area. A
        // 4000x2000 view (8,000,000 px) gets sqrt(4194304 / 8000000) ≈ 0.724, so the bitmap is
        // 2896x1448. Any view at or under the limit gets scale 1.
        final float scale = Math.min(1f, (float) Math.sqrt((double) MAX_BITMAP_PIXELS / ((double) width * height)));
        // Math.max(1, …) keeps each side at least one pixel after truncation. The edited
        // annotations are copied into a new list, so the request sees them as they are at this
        // moment.
        final PageRenderRequest2.Builder request = new PageRenderRequest2.Builder(pageState.document.getInternal(), pageIndex)
                .setWidth(Math.max(1, (int) (width * scale)))
                .setHeight(Math.max(1, (int) (height * scale)))
                .setToGrayscale(toGrayscale)
                .setInvertColors(invertColors)
                .setExcludedAnnotationTypes(excludedAnnotationTypes)
                .setExcludedAnnotations(new ArrayList<>(pageState.editedAnnotations))
                .setUseCache(true);
        request.formHighlightColor = fillColor;
        // A missing border color becomes transparent.
        request.formItemHighlightColor = borderColor != null ? borderColor : Color.TRANSPARENT;
        // Disposing drops the previous result. A render already inside native code still finishes,
        // and the renderer then returns its bitmap to the pool itself if the bitmap was pooled.
        if (rendering != null) {
            rendering.dispose();
        }
        // The result is delivered on the main thread, where the bitmap swap and invalidate happen.
        rendering = renderFullPage2(request.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        // The old bitmap goes back to the pool only now, so draw keeps showing the
                        // previous page until its replacement exists.
                        releaseBitmap();
                        pageBitmap = bitmap;
                        pageView.invalidate();
                        if (onRendered != null) {
                            onRendered.run();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failures are only logged: pageBitmap keeps the previous page and
                        // onRendered does not run.
                        Logger.log(Log.ERROR, "PSPDFKit.PageRenderer", throwable, "Rendering page " + pageIndex + " failed.", new Object[0]);
                    }
                });
    }

    /** Draws the page over the view; returns false while it has not been rendered yet. */
    public boolean draw(@NonNull Canvas canvas) {
        if (pageBitmap == null) {
            return false;
        }
        // A null source rectangle stretches the whole bitmap over the view bounds, undoing the
        // downscale chosen in refresh.
        destination.set(0, 0, pageView.getWidth(), pageView.getHeight());
        canvas.drawBitmap(pageBitmap, null, destination, paint);
        return true;
    }

    @Override
    public void onRelease() {
        // Cancels any pending render and returns the current bitmap to the pool; draw returns
        // false until the next successful refresh.
        if (rendering != null) {
            rendering.dispose();
            rendering = null;
        }
        releaseBitmap();
    }

    private void releaseBitmap() {
        if (pageBitmap != null) {
            ServiceLocator.getBitmapPool().recycleBitmap(pageBitmap);
            pageBitmap = null;
        }
    }

    /**
     * Pairs a render target with whether it came from the pool. Only pooled bitmaps are recycled
     * by the renderers; a caller's bitmap is left alone. The field is set to null after recycling,
     * so a later getBitmap fails loudly instead of handing out a pooled bitmap.
     */
    final static class RenderBitmap {

        @Nullable private Bitmap bitmap;
        private final boolean recyclable;

        private RenderBitmap(final @Nullable Bitmap bitmap, final int width, final int height) {
            // With no bitmap given, both sizes must be positive to obtain one from the pool. A
            // given bitmap must match the requested size exactly, so a 100x200 bitmap with a
            // 200x100 request is rejected.
            if (bitmap == null) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalArgumentException("Reusable bitmap is not provided and at least one of size parameters is less or equal to 0.");
                }
                this.bitmap = ServiceLocator.getBitmapPool().obtainBitmap(width, height);
                recyclable = true;
            } else {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    throw new IllegalArgumentException("Reusable bitmap size doesn't conform to width and height parameters!");
                }
                recyclable = false;
                this.bitmap = bitmap;
            }
        }

        @NonNull
        Bitmap getBitmap() {
            if (bitmap == null) {
                throw new IllegalStateException("Attempted to use recycled bitmap.");
            }
            return bitmap;
        }
    }

    /**
     * Note annotations are added to the excluded native types of all three renderers.
     */
    private static final List<NativeAnnotationType> noteTypes = Collections.singletonList(NativeAnnotationType.NOTE);

    public static Single<Bitmap> renderFullPage2(final @NonNull PageRenderRequest2 request) {
        // Captured when the Single is built, so the waiting time measured later is the delay until
        // the scheduler runs it. The page cache is likewise fetched at build time.
        final long startTime = System.currentTimeMillis();
        final PageCache pageCache = ServiceLocator.getPageCache();
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                final RenderBitmap renderBitmap = new RenderBitmap(request.reusableBitmap, request.bitmapWidth, request.bitmapHeight);
                // Locking on the bitmap serialises renders that share the same reusable bitmap.
                synchronized (renderBitmap.getBitmap()) {
                    final Bitmap bitmap = renderBitmap.getBitmap();
                    // This check comes before any native work, so a request cancelled while queued
                    // costs only the bitmap lookup.
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    // The converted list is extended in place, and each note type is added only
                    // when absent, so it is never listed twice.
                    final ArrayList<NativeAnnotationType> nativeAnnotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.excludedAnnotationTypes);
                    assert nativeAnnotationTypes != null;
                    for (NativeAnnotationType nativeAnnotationType : PageRenderer.noteTypes) {
                        if (!nativeAnnotationTypes.contains(nativeAnnotationType)) {
                            nativeAnnotationTypes.add(nativeAnnotationType);
                        }
                    }
                    // The positional arguments mix request values with fixed flags. One flag uses
                    // the same translucent-paper test as the setHasAlpha step below.
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.paperColor, new NativeFormRenderingConfig(request.formHighlightColor, request.formRequiredFieldBorderColor, request.formItemHighlightColor), true, request.renderForms, nativeAnnotationTypes,
                        true, request.toGrayscale, request.invertColors, false, true, Integer.valueOf(0).byteValue(), true, Color.alpha(request.paperColor) < 255, false);
                    // Only annotations that have a native counterpart can be excluded; the others
                    // are skipped.
                    for (Annotation annotation : request.excludedAnnotations) {
                        if (annotation.getNativeAnnotation() != null) {
                            config.excludedAnnotations.add(annotation.getNativeAnnotation());
                        }
                    }

                    long totalNativeRenderingTime = System.currentTimeMillis();
                    synchronized (bitmap) {
                        // The cached path renders through the shared page cache, keyed by document
                        // uid and page index. The plain path renders the page into the bitmap from
                        // 0,0 at its full size.
                        if (request.useCache) {
                            // perform cached rendering of page
                            final InternalDocument document = request.document;
                            final int pageIndex = request.pageIndex;
                            final PageCache cache = pageCache;
                            final PageHolder pageHolder = document.getPageHolder(pageIndex);
                            final String cacheKey = PageCache.getCacheKey(document.uid, pageIndex);
                            pageHolder.nativePage.renderPageWithCache(bitmap, cache.nativeCache, cacheKey, config);
                        } else {
                            // perform simple rendering of page
                            request.document.getPageHolder(request.pageIndex).nativePage.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
                        }
                    }
                    // A paper color with alpha under 255 keeps the bitmap transparent; an opaque
                    // paper marks the bitmap opaque.
                    if (Color.alpha(request.paperColor) < 255) {
                        bitmap.setHasAlpha(true);
                    } else {
                        bitmap.setHasAlpha(false);
                    }
                    totalNativeRenderingTime = System.currentTimeMillis() - totalNativeRenderingTime;
                    // This second check runs after native rendering: a request cancelled meanwhile
                    // returns a pooled bitmap to the pool instead of emitting it.
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    final StringBuilder reportBuilder = new StringBuilder();
                    reportBuilder.append("renderFullPage() report: [queue_waiting_time = ").append(queueWaitingTime).append("ms");
                    reportBuilder.append(", total_rendering_time = ").append(totalNativeRenderingTime).append("ms, priority = ").append(request);
                }
                // The emit happens after the lock is released. getBitmap cannot hit a recycled
                // bitmap here, because every path that recycles has already returned.
                emitter.onSuccess(renderBitmap.getBitmap());
            }
        }).subscribeOn(request.document.getRenderScheduler(request.priority));
    }

    /**
     * Follows the flow of renderFullPage2, but never uses the page cache. It renders the requested
     * region coordinates into the bitmap and does not apply per-annotation exclusions.
     */
    public static Single<Bitmap> renderPageRegion2(final @NonNull RenderPageRegionRequest request) {
        final long startTime = System.currentTimeMillis();
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                final RenderBitmap renderBitmap = new RenderBitmap(request.reusableBitmap, request.bitmapWidth, request.bitmapHeight);
                synchronized (renderBitmap.getBitmap()) {
                    final Bitmap bitmap = renderBitmap.getBitmap();
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    final ArrayList<NativeAnnotationType> nativeAnnotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.excludedAnnotationTypes);
                    assert nativeAnnotationTypes != null;
                    for (NativeAnnotationType nativeAnnotationType : PageRenderer.noteTypes) {
                        if (!nativeAnnotationTypes.contains(nativeAnnotationType)) {
                            nativeAnnotationTypes.add(nativeAnnotationType);
                        }
                    }
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.paperColor, new NativeFormRenderingConfig(request.formHighlightColor, request.formRequiredFieldBorderColor, request.formItemHighlightColor), true, request.renderForms, nativeAnnotationTypes,
                        true, request.toGrayscale, request.invertColors, false, true, Integer.valueOf(0).byteValue(), true, Color.alpha(request.paperColor) < 255, false);

                    long totalNativeRenderingTime = System.currentTimeMillis();
                    synchronized (bitmap) {
                        // The region's origin and size go to native renderPage, where the
                        // full-page path passes 0, 0 and the bitmap size.
                        request.document.getPageHolder(request.pageIndex).nativePage.renderPage(bitmap, request.regionX, request.regionY, request.regionWidth, request.regionHeight, config);
                    }
                    if (Color.alpha(request.paperColor) < 255) {
                        bitmap.setHasAlpha(true);
                    } else {
                        bitmap.setHasAlpha(false);
                    }
                    totalNativeRenderingTime = System.currentTimeMillis() - totalNativeRenderingTime;
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    final StringBuilder reportBuilder = new StringBuilder();
                    reportBuilder.append("renderPageRegion() report: [queue_waiting_time = ").append(queueWaitingTime).append("ms");
                    reportBuilder.append(", total_rendering_time = ").append(totalNativeRenderingTime).append("ms, priority = ").append(request);
                }
                emitter.onSuccess(renderBitmap.getBitmap());
            }
        }).subscribeOn(request.document.getRenderScheduler(request.priority));
    }

    /**
     * Follows the same flow again, but renders through the request's document editor instead of a
     * page holder, with no cache and no per-annotation exclusions. The scheduler still comes from
     * request.document.
     */
    public static Single<Bitmap> renderDocumentEditorPage2(final @NonNull AnnotationRenderRequest request) {
        final long startTime = System.currentTimeMillis();
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                final long queueWaitingTime = System.currentTimeMillis() - startTime;
                final RenderBitmap renderBitmap = new RenderBitmap(request.reusableBitmap, request.bitmapWidth, request.bitmapHeight);
                synchronized (renderBitmap.getBitmap()) {
                    final Bitmap bitmap = renderBitmap.getBitmap();
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    final ArrayList<NativeAnnotationType> nativeAnnotationTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(request.excludedAnnotationTypes);
                    assert nativeAnnotationTypes != null;
                    for (NativeAnnotationType nativeAnnotationType : PageRenderer.noteTypes) {
                        if (!nativeAnnotationTypes.contains(nativeAnnotationType)) {
                            nativeAnnotationTypes.add(nativeAnnotationType);
                        }
                    }
                    final NativePageRenderingConfig config = new NativePageRenderingConfig(request.paperColor, new NativeFormRenderingConfig(request.formHighlightColor, request.formRequiredFieldBorderColor, request.formItemHighlightColor), true, request.renderForms, nativeAnnotationTypes,
                        true, request.toGrayscale, request.invertColors, false, true, Integer.valueOf(0).byteValue(), true, Color.alpha(request.paperColor) < 255, false);

                    long totalNativeRenderingTime = System.currentTimeMillis();
                    synchronized (bitmap) {
                        // The page index is passed to the editor, not resolved to a page holder as
                        // in the other renderers.
                        request.documentEditor.render(request.pageIndex, bitmap, config);
                    }
                    if (Color.alpha(request.paperColor) < 255) {
                        bitmap.setHasAlpha(true);
                    } else {
                        bitmap.setHasAlpha(false);
                    }
                    totalNativeRenderingTime = System.currentTimeMillis() - totalNativeRenderingTime;
                    if (emitter.isDisposed()) {
                        if (renderBitmap.recyclable) {
                            ServiceLocator.getBitmapPool().recycleBitmap(renderBitmap.bitmap);
                            renderBitmap.bitmap = null;
                        }
                        return;
                    }
                    final StringBuilder reportBuilder = new StringBuilder();
                    reportBuilder.append("renderDocumentEditorPage() report: [queue_waiting_time = ").append(queueWaitingTime).append("ms");
                    reportBuilder.append(", total_rendering_time = ").append(totalNativeRenderingTime).append("ms, priority = ").append(request);
                }
                emitter.onSuccess(renderBitmap.getBitmap());
            }
        }).subscribeOn(request.document.getRenderScheduler(request.priority));
    }
}
