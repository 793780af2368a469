package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Annotation view that renders the annotation into a bitmap.
 */
public class AnnotationImageView extends AppCompatImageView implements AnnotationView<Annotation> {

    /**
     * The actual annotation.
     */
    @Nullable
    Annotation annotation;

    /**
     * The bitmap we are currently using for rendering.
     */
    @Nullable
    private Bitmap bitmap;

    /**
     * Configuration
     */
    @NonNull
    protected final PdfConfiguration configuration;

    /**
     * Subscription to the async rendering process.
     */
    private Disposable renderSubscription;

    /**
     * Boolean to get and store when we need to re-render the annotation bitmap.
     */
    private boolean needsRender;

    /**
     * Sizes used to determine whether we need to render because of a relevant size change.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * Be notified when we are fully ready.
     */
    @Nullable
    private OnReadyForDisplayListener<Annotation> readyListener;

    public AnnotationImageView(Context context, @NonNull PdfConfiguration configuration) {
        super(context);

        this.configuration = configuration;

        // FIT_XY stretches the bitmap, which is capped at 2048 per side, to fill the whole view.
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Render on the layout pass whenever a new render was requested.
        if (needsRender) {
            // Rendering waits for layout so that getWidth() and getHeight() are known.
            this.renderBitmap(configuration);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only request a new render when a bitmap exists and the size changed by more than 10 pixels.
        if (!needsRender && bitmap != null && (Math.abs(w - lastWidth) > 10 || Math.abs(h - lastHeight) > 10)) {
            // This only flags a render; it runs on the next layout. Changes of 10 pixels or less
            // keep the current bitmap.
            needsRender = true;
        }
    }

    @Override
    public void setAnnotation(@NonNull Annotation newAnnotation) {
        // Only set if not previous annotation given or if we have a new annotation.
        if (annotation == null || !annotation.equals(newAnnotation)) {
            annotation = newAnnotation;

            // Always update the layout params.
            this.setLayoutParams(new PageLayoutGroup.PageLayoutParams(annotation.getBoundingBox(),
                    PageLayoutGroup.PageLayoutParams.LayoutMode.FIT));

            // Set rendering on next layout pass.
            needsRender = true;
        }
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public final void prepare() {
        // Set rendering on next layout pass.
        needsRender = true;
        // Unlike setAnnotation(), this renders right away instead of waiting for layout.
        renderBitmap(configuration);
    }

    @Override
    public void setOnReadyForDisplayListener(@Nullable OnReadyForDisplayListener listener) {
        this.readyListener = listener;

        // We only notify if we're not already rendering something.
        if (this.readyListener != null && !this.needsRender && (this.renderSubscription == null || this.renderSubscription.isDisposed())) {
            this.readyListener.onReadyForDisplay(this);
        }
    }

    @Override
    public final void applyMatrix(@NonNull Matrix pdfToView, float scale) {
        /* no-op */
    }

    @Override
    public final boolean setInteractive(boolean interactive) {
        // AnnotationImageViews are display only and never trigger anything.
        return false;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean isEditable() {
        return false; // This is an image view, so it is never editable.
    }

    @Override
    public final boolean onSelected() {
        return false; // Image views don't react to selection.
    }

    @Override
    public void reset() {
        // We do nothing.
    }

    @Override
    public final void release() {
        // No-op.
    }

    @Override
    public final boolean isDisplayed() {
        return true;
    }

    /**
     * Renders the bitmap if size is bigger than 0 and annotation is not null.
     */
    private void renderBitmap(@NonNull final PdfConfiguration configuration) {
        // These sizes are the baseline that onSizeChanged() compares against.
        lastWidth = getWidth();
        lastHeight = getHeight();

        // Never render to a bigger size than 2048.
        final int maxWidth = Math.min(2048, lastWidth);
        // For example, a 3000x1000 view gives a 2048x1000 bitmap.
        final int maxHeight = Math.min(2048, lastHeight);

        // Can't render bitmap with a 0 height or width.
        if (maxWidth == 0 || maxHeight == 0) {
            return;
        }

        // Check if annotation exists.
        if (annotation == null) {
            return;
        }

        // Only attached annotations are rendered.
        if (!annotation.isAttached()) {
            return;
        }

        // This is cleared only after the checks pass, so a skipped render stays pending for a
        // later layout.
        needsRender = false;

        if (renderSubscription != null && !renderSubscription.isDisposed()) {
            // The earlier render is disposed so that an outdated result cannot replace a newer
            // one.
            renderSubscription.dispose();
        }

        ServiceLocator.getSchedulers();

        // Render bitmap on a separate thread and update ui on the main thread.
        renderSubscription = Single.defer(new Callable<SingleSource<? extends Bitmap>>() {
            @Override
            public SingleSource<? extends Bitmap> call() throws Exception {
                // Because of defer, the pool bitmap is obtained only when the delayed subscription
                // actually starts.
                return annotation.renderToBitmapAsync(ServiceLocator.getBitmapPool().obtainBitmap(maxWidth, maxHeight))
                        .map(new Function<Bitmap, Bitmap>() {
                            @Override
                            public Bitmap apply(@NonNull Bitmap bitmap) throws Exception {
                                // Apply filters.
                                if (configuration.isInvertColors() || configuration.isToGrayscale()) {
                                    boolean toGrayscale = configuration.isToGrayscale();
                                    boolean invertColors = configuration.isInvertColors();
                                    Canvas imageCanvas = new Canvas(bitmap);
                                    Paint paint = new Paint();
                                    paint.setColorFilter(GraphicsUtils.createColorFilter(toGrayscale, invertColors));
                                    // The bitmap is drawn onto itself through the filter, so
                                    // filtering happens in place.
                                    imageCanvas.drawBitmap(bitmap, 0, 0, paint);
                                }

                                return bitmap;
                            }
                        });
            }
        })
        // Delay subscription so rapid successive render requests are coalesced.
        .delaySubscription(50, TimeUnit.MILLISECONDS, Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(@NonNull Bitmap bitmap) throws Exception {
                // Hand the previous bitmap back to the pool.
                ServiceLocator.getBitmapPool().recycleBitmap(AnnotationImageView.this.bitmap);

                AnnotationImageView.this.bitmap = bitmap;

                // Update the image view.
                AnnotationImageView.this.setImageBitmap(AnnotationImageView.this.bitmap);

                // Clear current render subscription.
                AnnotationImageView.this.renderSubscription = null;

                // Notify that it's ready to be displayed before possibly calling prepare() again.
                if (AnnotationImageView.this.readyListener != null) {
                    AnnotationImageView.this.readyListener.onReadyForDisplay(AnnotationImageView.this);
                }

                // In case our dimensions do not fit with the bitmap dimensions we try again.
                if (Math.min(2048, getWidth()) != bitmap.getWidth() || Math.min(2048, getHeight()) != bitmap.getHeight()) {
                    // If the view was resized while it rendered, it renders again at its current
                    // size.
                    AnnotationImageView.this.prepare();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Log rendering failures.
                Logger.log(Log.VERBOSE, "View", throwable, "Could not render annotation: " + annotation);
            }
        });
    }
}
