/*
 * Draws a list of RenderableItem shapes into an offscreen bitmap away from the main thread and
 * publishes the result on the main thread. scheduleRender returns a Completable. On subscription
 * it cancels any earlier render, copies the bounds and items, and after the given delay draws each
 * item into renderedBitmap on renderScheduler, shrinking the bitmap when the bounds exceed
 * MAX_RESOLUTION. On success the main thread stores the bitmap and bounds, sets hasRenderedBitmap
 * and marks PENDING items RENDERED; disposal puts unfinished items back to PENDING. onRelease
 * cancels and recycles, and isRenderValid tells callers whether the bitmap can be drawn.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ShapeRenderer implements Renderable {

    // The thread is needed to perform the image processing in an off-thread fashion.
    @NonNull
    final Scheduler2 renderScheduler;
    /**
     * Set on the main thread when a render is subscribed and read later on the render thread; a
     * newer render overwrites it.
     */
    @NonNull
    final Matrix renderMatrix = new Matrix();
    // A canvas for the render thread only used while drawing the shape.
    @NonNull
    final Canvas renderCanvas = new Canvas();

    /* Paints used to render the shapes */
    @NonNull
    final Paint fillPaint;
    /**
     * When null, items are drawn with the fill paint only.
     */
    @Nullable final Paint strokePaint;

    // Maximum bitmap dimension; larger shapes are rendered into a downsampled bitmap.
    private static final int MAX_RESOLUTION = 2048;

    /**
     * Cleared by cancelRender and whenever a new render starts, and set only when a render
     * succeeds.
     */
    boolean hasRenderedBitmap = false;
    /**
     * Reused across renders while its size still fits. It is replaced or recycled only while
     * holding this object's lock, which both the render callable and onRelease take.
     */
    @Nullable public Bitmap renderedBitmap = null;
    /**
     * The view rectangle the bitmap covers. It is set on success, or to the requested bounds when
     * there was nothing to draw.
     */
    @NonNull public Rect renderedBounds = new Rect();
    /**
     * The render in progress, if any; disposing it cancels that render.
     */
    @Nullable Disposable renderDisposable;

    public ShapeRenderer(@NonNull Paint fillPaint, @Nullable Paint strokePaint) {
        // The paints are copied, so later changes by the caller don't affect rendering.
        this.fillPaint = new Paint(fillPaint);
        if (strokePaint != null) {
            this.strokePaint = new Paint(strokePaint);
        } else {
            this.strokePaint = null;
        }

        renderScheduler = ServiceLocator.getRenderStates().createTask("pspdfkit-shape-render");
    }

    @MainThread
    @NonNull
    public final Completable scheduleRender(@NonNull final Rect bounds, @NonNull final List<? extends RenderableItem> items, @NonNull final Matrix matrix, final float scale, final long delay) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                // If a render is still pending from the last frame, cancel it.
                cancelRender();

                final Single<Bitmap> renderSingle;
                // No items or empty bounds give Single.never(), so the returned Completable never
                // completes and hasRenderedBitmap stays false.
                if (items.size() == 0 || bounds.isEmpty()) {
                    // We don't need to render anything if there are no items or bounds are zero sized.
                    renderedBounds = new Rect(bounds);
                    renderSingle = Single.never();
                } else {
                    hasRenderedBitmap = false;

                    // Copies, so later changes by the caller don't affect this rendering.
                    final Rect rect = new Rect(bounds);
                    final List<RenderableItem> list = new ArrayList(items);

                    renderMatrix.set(matrix);

                    // The callable runs on renderScheduler after the given delay, and its result
                    // is delivered on the main thread.
                    renderSingle = SingleJust.fromCallable(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() throws Exception {
                            synchronized (ShapeRenderer.this) {
                            int maxSize = MAX_RESOLUTION;
                            // For a 5000x1000 rectangle the scales are about 2.44 and 1, so the
                            // factor is max(3, 1) = 3 before roundUpToPowerOfTwo.
                            int displayWidth = Math.min(maxSize, rect.width());
                            int displayHeight = Math.min(maxSize, rect.height());
                            float xDownsampleScale = (float)rect.width() / (float)displayWidth;
                            float yDownsampleScale = (float)rect.height() / (float)displayHeight;
                            int downsampleFactor = (int) Math.max(Math.ceil(xDownsampleScale), Math.ceil(yDownsampleScale));
                            downsampleFactor = MathUtils.roundUpToPowerOfTwo(downsampleFactor);

                            // The size is at least 1 pixel because Bitmap.createBitmap throws on
                            // zero dimensions.
                            displayWidth = Math.max(1, rect.width() / downsampleFactor);
                            displayHeight = Math.max(1, rect.height() / downsampleFactor);

                            if (renderedBitmap != null && renderedBitmap.getWidth() == displayWidth && renderedBitmap.getHeight() == displayHeight) {
                                // A bitmap of the same size is reused after being wiped to
                                // transparent.
                                renderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                renderCanvas.setMatrix(null);
                            } else {
                                // We need different bitmap, create a new one (and recycle the old one,
                                // if we have one)
                                if (renderedBitmap != null) {
                                    renderedBitmap.recycle();
                                }

                                renderedBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
                                renderCanvas.setBitmap(renderedBitmap);
                                renderCanvas.setMatrix(null);
                            }

                            // Saving and restoring keeps the scale and translate from building up
                            // on the reused canvas across renders.
                            renderCanvas.save();
                            if (downsampleFactor != 1) {
                                renderCanvas.scale(1.0f / downsampleFactor, 1.0f / downsampleFactor);
                            }
                            // Moves the rectangle's top-left corner to the bitmap's origin.
                            renderCanvas.translate(-rect.left, -rect.top);

                            for (RenderableItem item : list) {
                                // Items in state NONE are skipped entirely.
                                if (item.state != RenderableItem.State.NONE) {
                                    item.drawPreview(renderCanvas, fillPaint, strokePaint, renderMatrix, scale);
                                }
                            }

                            renderCanvas.restore();
                            return renderedBitmap;
                            }
                        }
                    }).subscribeOn(renderScheduler.getScheduler(5)).delaySubscription(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer<Bitmap>() {
                        @Override
                        public void accept(@NonNull Bitmap bitmap) throws Exception {
                            for (RenderableItem item : list) {
                                // Only items in this render's copy of the list change state, and
                                // only from PENDING.
                                if (item.state == RenderableItem.State.PENDING) {
                                    item.state = RenderableItem.State.RENDERED;
                                }
                            }

                            renderedBitmap = bitmap;
                            renderedBounds = rect;
                            hasRenderedBitmap = true;
                        }
                    }).doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Items that were being rendered but didn't finish go back to PENDING,
                            // so the next render picks them up again.
                            for (RenderableItem item : list) {
                                if (item.state != RenderableItem.State.RENDERED && item.state != RenderableItem.State.NONE) {
                                    item.state = RenderableItem.State.PENDING;
                                }
                            }
                        }
                    });
                }

                // The disposable is kept so cancelRender can stop this render; on success it is
                // cleared and the Completable completes.
                ShapeRenderer.this.renderDisposable = (Disposable)renderSingle.subscribeWith(new SimpleSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        renderDisposable = null;
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public final void onRelease() {
        // The render is cancelled first. The bitmap is then recycled under the same lock the
        // render callable holds, so recycling waits for any draw still in progress.
        cancelRender();
        synchronized (this) {
            if (this.renderedBitmap != null) {
                this.renderedBitmap.recycle();
                this.renderedBitmap = null;
            }
        }
    }

    public final boolean isRenderValid() {
        // The bitmap is drawable only after a successful render that has not since been cancelled,
        // and only while the bitmap has not been recycled.
        return this.hasRenderedBitmap && this.renderedBitmap != null && !this.renderedBitmap.isRecycled();
    }

    public final void cancelRender() {
        // Cleared first, so isRenderValid is false as soon as a render is cancelled, even if an
        // older bitmap is still held.
        this.hasRenderedBitmap = false;
        if (this.renderDisposable != null) {
            this.renderDisposable.dispose();
            this.renderDisposable = null;
        }

    }
}
