package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base handler for annotations that are drawn by dragging on the page.
 * <p>
 * Finished drawings are rendered into a cached bitmap in the background after a short delay
 * (see {@link #refreshRenderer()}).
 */
public abstract class AnnotationDrawHandler<T extends RenderableItem> implements AnnotationToolModeHandler {

    /**
     * Constructs a new instance of {@link AnnotationDrawHandler}.
     *
     * @param host the host on which the handler is attached.
     */
    AnnotationDrawHandler(@NonNull AnnotationModeController host) {
        this.host = host;
        strokePaint = RenderableItem.createStrokePaint();
        outlinePaint = RenderableItem.createOutlinePaint();
        renderer = new ShapeRenderer(strokePaint, outlinePaint);
    }


    //region Variables
    /** The host of this handler. */
    @NonNull protected final AnnotationModeController host;

    /** The view holder for this page mode handler. */
    PageModeHost viewHolder;

    /** The page layout of the page we're currently dealing with. */
    PageLayout pageLayout;

    /** The document of the current page. */
    protected PdfDocument document;

    /** The index of the current page. */
    @IntRange(from = 0)
    protected int pageIndex;

    /** The transformation matrix of the current page. */
    @NonNull protected final Matrix pageMatrix = new Matrix();

    /** The current zoom. */
    protected float zoom;

    /** The minimum movement, in pixels, before a new point is taken. */
    private static final int OUT_OF_BOUNDS_OFFSET_UNSCALED = 4;

    /** Whether the touch has left the page bounds. */
    private boolean outOfBounds = false;

    /** The initial touch position. */
    private float startX, startY;

    /** The last touch position. */
    private float lastX, lastY;

    /** The half of the shape stroke thickness. */
    private float halfThickness;

    /** Whether colors are inverted on the page. */
    private boolean invertColors;

    /** Whether the page is drawn in grayscale. */
    private boolean toGrayscale;

    /** Bounds of the currently visible portion of the page. */
    @NonNull private final Rect visibleRect = new Rect();

    /** The drawing that is currently being created. */
    @Nullable T currentDrawing;

    @Nullable ResizeGuides resizeGuides;

    /** Keeps track of all the drawings created in this session. */
    @NonNull final List<T> drawings = new ArrayList<>();

    /** The renderer for this handler. */
    final ShapeRenderer renderer;

    @NonNull private final Paint bitmapPaint = new Paint();
    /** The current brush paint. */
    @NonNull private final Paint strokePaint;
    @Nullable private final Paint outlinePaint;
    //endregion

    //region Initialization
    @Override
    public void attach(@NonNull PageModeHost viewHolder, EventBus eventBus) {
        this.viewHolder = viewHolder;
        pageLayout = viewHolder.getParentView();
        pageIndex = pageLayout.getState().pageIndex;
        document = pageLayout.getState().document;
        pageLayout.computeMatrix(pageMatrix);
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoom;
        host.onHandlerAttached(this);

        // get color filter properties so we can apply the same transformations to the renderer.
        toGrayscale = pageLayout.getPdfConfiguration().isToGrayscale();
        invertColors = pageLayout.getPdfConfiguration().isInvertColors();

        // create filters based on above properties
        ColorFilter colorFilter = GraphicsUtils.createColorFilter(toGrayscale, invertColors);

        // set filters on corresponding paints.
        bitmapPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        if (outlinePaint != null) {
            outlinePaint.setColorFilter(colorFilter);
        }
    }
    // endregion

    //region Handler Implementation

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {

        // Handle all the possible drawing states.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event.getX(), event.getY());
                viewHolder.refreshHandlers();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // A move back inside the page after leaving it starts a fresh stroke at that point
                // rather than extending the old one; further moves while still outside are
                // ignored.
                if (MathUtils.isWithinBounds(x, pageLayout.getWidth()) && MathUtils.isWithinBounds(y, pageLayout.getHeight())) {
                    if (outOfBounds) {
                        startStroke(x, y);
                        viewHolder.refreshHandlers();
                        break;
                    }
                } else {
                    if (outOfBounds) {
                        viewHolder.refreshHandlers();
                        break;
                    }
                    // The first move that leaves the page is still processed once, clamped to the
                    // edge, so the stroke ends at the boundary and is finished below.
                    outOfBounds = true;
                }

                // Clamp the move event coordinates to page bounds. This will prevent annotations to be created which are bigger than the document.
                x = MathUtils.clamp(x, halfThickness, pageLayout.getWidth() - halfThickness);
                y = MathUtils.clamp(y, halfThickness, pageLayout.getHeight() - halfThickness);

                // Make sure the user moves their finger far enough to create the new segment.
                final float dx = Math.abs(x - lastX);
                final float dy = Math.abs(y - lastY);
                // The out-of-bounds move bypasses the distance check so the stroke is always
                // closed at the edge even if the finger moved only slightly.
                if (outOfBounds || dx > OUT_OF_BOUNDS_OFFSET_UNSCALED || dy > OUT_OF_BOUNDS_OFFSET_UNSCALED) {
                    PointF point = new PointF(x, y);
                    if (resizeGuides != null) {
                        // snap to a square when both sides are nearly equal.
                        final float snapThreshold = resizeGuides.snapThreshold / zoom;
                        if (snapThreshold != 0.0f) {
                            float relX = point.x - startX;
                            float relY = point.y - startY;
                            // When width and height differ by less than the threshold, both take
                            // the larger magnitude and keep their own sign, so a drag of (+40,
                            // -37) becomes (+40, -40).
                            if (Math.abs(Math.abs(relX) - Math.abs(relY)) < snapThreshold) {
                                final float side = Math.max(Math.abs(relX), Math.abs(relY));
                                relX = (relX > 0 ? 1.0f : -1.0f) * side;
                                relY = (relY > 0 ? 1.0f : -1.0f) * side;
                                point.x =startX + relX;
                                point.y = startY + relY;

                                float sx = startX;
                                float sy = startY;
                                float ex = point.x;
                                float ey = point.y;
                                // The diagonal guide line is extended by snapOffset past both
                                // corners, pointing away from the shape, so it stays visible
                                // beyond the drawn outline.
                                final float snapOffset = resizeGuides.snapOffset / zoom;
                                if (snapOffset > 0) {
                                    relX = (sx < ex ? 1.0f : -1.0f) * snapOffset;
                                    sx -= relX;
                                    ex += relX;
                                    relY = (sy < ey ? 1.0f : -1.0f) * snapOffset;
                                    sy -= relY;
                                    ey += relY;
                                }
                                resizeGuides.guidePath.reset();
                                resizeGuides.guidePath.moveTo(sx, sy);
                                resizeGuides.guidePath.lineTo(ex, ey);
                            } else {
                                resizeGuides.guidePath.reset();
                            }
                        }
                    }
                    // The last position is taken from the snapped point, so the next distance
                    // check measures from where the shape actually ended.
                    lastX = point.x;
                    lastY = point.y;
                    if (currentDrawing != null) {
                        // Drawings receive coordinates divided by zoom, the same scale used for
                        // the first point in startStroke.
                        point.set(point.x / zoom, point.y / zoom);
                        currentDrawing.updateDrag(point, pageMatrix, zoom);
                    }
                    // Leaving the page ends the stroke at once; outOfBounds stays set until a move
                    // back inside or a new touch down.
                    if (outOfBounds) {
                        finishStroke();
                    }
                }
                viewHolder.refreshHandlers();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke();
                break;
        }

        // Every event is consumed so the page does not also scroll or zoom while drawing.
        return true;
    }

    @Override
    public final void transformRects(@NonNull Matrix matrix) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoom;
        if (!this.pageMatrix.equals(matrix)) {
            this.pageMatrix.set(matrix);
        }

        // Refresh the rendered bounds if they're not the same as the currently visible rectangle.
        if (!renderer.renderedBounds.equals(visibleRect)) {
            refreshRenderer();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoom = pageLayout.getState().zoom;

        // we need to make sure we consider two things:
        // - is the renderer valid?
        // - does the renderer match the current rendered rect?
        if (renderer.isRenderValid() && renderer.renderedBitmap != null && renderer.renderedBounds.equals(visibleRect)) {
            // draw drawings previews (cached).
            canvas.save();
            // The bitmap covers only the visible rectangle, so it is drawn at that rectangle's
            // origin.
            canvas.translate(visibleRect.left, visibleRect.top);

            // The bitmap paint is only needed when a color filter has to be applied.
            final boolean applyBitmapFilters = invertColors || toGrayscale;
            canvas.drawBitmap(renderer.renderedBitmap, 0f, 0f, applyBitmapFilters ? bitmapPaint : null);
            canvas.restore();

            // draw previews of the drawings that are not deleted.
            for (T drawing : drawings) {
                if (drawing.state != RenderableItem.State.DELETED) {
                    drawing.drawPreview(canvas, strokePaint, outlinePaint, pageMatrix, zoom);
                }
            }
        } else {
            canvas.save();
            canvas.clipRect(visibleRect);
            canvas.scale(zoom, zoom);
            for (T drawing : drawings) {
                // we skip drawing the current one because it is drawn as a preview below.
                if (drawing != currentDrawing) {
                    drawing.drawScaled(canvas, strokePaint, outlinePaint, pageMatrix, zoom);
                }
            }
            canvas.restore();

            // to be able to see some stuff now (before the renderer gets the chance to update), we draw
            // smart previews.
            if (currentDrawing != null) {
                currentDrawing.drawPreview(canvas, strokePaint, outlinePaint, pageMatrix, zoom);
            }
        }

        // draw the resize guide while drawing.
        if (resizeGuides != null && currentDrawing != null && currentDrawing.state == RenderableItem.State.DRAWING) {
            if (!resizeGuides.guidePath.isEmpty()) {
                canvas.drawPath(resizeGuides.guidePath, resizeGuides.guidePaint);
            }
        }
    }

    @Override
    public boolean unregisterHandler() {
        // Pending drawings are saved before detaching so nothing drawn in this session is lost.
        commitPending();
        host.onHandlerUnregistered(this);
        return false;
    }

    @Override
    public boolean commitPending() {
        // If anything is "in-flight", cancel it.
        renderer.cancelRender();
        onHandlerReleased();

        // Save the annotations.
        saveAnnotations();
        drawings.clear();

        // This handler stays attached to the view holder until the page has re-rendered with the
        // new annotations; the listener then clears it and frees the cached bitmap, avoiding a
        // frame where neither is visible.
        viewHolder.setPageModeHandlerViewHolder(this);
        pageLayout.refreshRenderingAndNotify(false, new PdfPageView.PageViewListener() {
            @Override
            public final void onStateChanged(@NonNull PdfPageView pageView, @NonNull int pageIndex) {
                pageLayout.refreshRendering(false);
                viewHolder.pageModeHandlerViewHolder = null;
                renderer.onRelease();
            }
        });

        return false;
    }

    @Override
    public boolean onPageReleased() {
        // If anything is "in-flight", cancel it.
        renderer.cancelRender();
        onHandlerReleased();
        // Save the annotations.
        saveAnnotations();
        drawings.clear();
        // Unlike commitPending, the cache is released right away without waiting for a page
        // refresh.
        viewHolder.pageModeHandlerViewHolder = null;
        host.onHandlerReleasedWithPage(this);
        renderer.onRelease();
        return false;
    }
    //endregion

    //region Drawing
    @UiThread
    protected void startStroke(float x, float y) {
        // Keep track of where we started the drawing, we'll need it later.
        outOfBounds = false;
        startX = x;
        startY = y;
        lastX = x;
        lastY = y;

        // Scale our line to the current zoom level.
        halfThickness = MatrixUtils.transformDistance(host.getThickness(), pageMatrix) / 2f;

        // create a new drawing.
        currentDrawing = createDrawing();
        currentDrawing.updateDrag(new PointF(x / zoom, y / zoom), pageMatrix, zoom);
        // The check prevents adding the same instance twice should createDrawing return an
        // existing one.
        if (!drawings.contains(currentDrawing)) {
            drawings.add(currentDrawing);
        }
    }

    /**
     * Create a renderable drawing.
     */
    @NonNull
    protected abstract T createDrawing();

    @UiThread
    protected void finishStroke() {
        if (currentDrawing != null) {
            currentDrawing.state = RenderableItem.State.FINISHED;
        }
        clearResizeGuides();
        // The stroke is only marked finished here; it stays in drawings and is turned into an
        // annotation when the session is saved.
        refreshRenderer();
        onHandlerDetached();
    }

    /** Called when a stroke has ended: the finger was lifted or left the page. */
    protected void onHandlerDetached() {
    }

    /** Called before the drawings are saved, so that a drawing still in progress is finished. */
    protected void onHandlerReleased() {
    }

    @UiThread
    protected void cancelStroke() {
        clearResizeGuides();
        // A cancelled stroke is dropped completely, so it is neither rendered nor saved.
        if (currentDrawing != null) {
            drawings.remove(currentDrawing);
            currentDrawing = null;
        }
    }

    /**
     * Cleans the guides, in case they're enabled.
     */
    private void clearResizeGuides() {
        if (resizeGuides != null) {
            resizeGuides.guidePath.reset();
        }
    }
    // endregion

    // region Annotations

    /**
     * Saves the current annotations to the host and to the fragment.
     */
    protected void saveAnnotations() {
        // Nothing to save if there are no paths.
        if (drawings.isEmpty()) {
            return;
        }

        // Create annotations.
        List<Annotation> result = new ArrayList<>(drawings.size());
        for (T drawing : drawings) {
            // A drawing may produce no annotation; such drawings are skipped, so the result can be
            // smaller than drawings.
            Annotation annotation = drawing.toAnnotation(pageIndex, pageMatrix, zoom);
            if (annotation != null) {
                host.prepareAnnotation(annotation);
                result.add(annotation);
            }
        }

        // Add annotations to the fragment.
        addAnnotationsToPage(result);
        new StringBuilder("Created ").append(result.size()).append(" annotations from the drawing session.");
    }

    final void addAnnotationsToPage(@NonNull List<Annotation> result) {
        for (Annotation annotation : result) {
            host.getFragment().addAnnotationToPage(annotation, false);
        }
    }
    // endregion

    //region Async Renderer

    /**
     * Builds an asynchronous render used for faster iteration.
     * <p>
     * This will merge all the pre-drawn drawings into a single bitmap which will be drawn much faster when drawing the pre-drawing view.
     */
    final void refreshRenderer() {
        // The 100 ms delay lets quick successive strokes or zoom changes be merged into one
        // render.
        renderer.scheduleRender(visibleRect, drawings, pageMatrix, zoom, 100) // 100 ms delay before rendering.
                .subscribe(new CompletableCallback() {
                    @Override
                    public final void onComplete() {
                        // Redrawing on completion switches draw() from direct painting to the
                        // cached bitmap.
                        viewHolder.refreshHandlers();
                    }
                });
    }
    //endregion

}
