/*
 * Manages the overlay around one or more selected annotation views on a PDF page. It takes the
 * selected views as its own children and stores the union of their page rects in PDF coordinates
 * as its own layout rect. It lays the children out on screen through the matrix supplied by the
 * parent page group. moveSelection turns drag offsets into per-edge offsets clamped to the page
 * and content bounds, and can snap resizes onto guides kept in a ResizeGuide. It then writes the
 * new rects back into the child layout params and annotation bounding boxes. Layout recomputes the
 * handle and guide points that dispatchDraw paints, and a main-thread handler defers refreshes for
 * views that cannot sync at once.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.MotionEventCompat;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.PageLayoutGroup.PageLayoutParams;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles overlay for the annotation after selection.
 * <p>
 * <p>It handles resizing and moving the annotation with the drags of the handles.</p>
 */
@SuppressLint("ViewConstructor")
public final class AnnotationSelectionView extends ViewGroup implements AnnotationSelectionController {

    // Size of the resize handles in px, recalculated on every draw.
    public int handleSize;
    // Whether the selected annotation can be changed in any way.
    public boolean editingEnabled = true;
    // Whether dragging is enabled (can be changed with `AnnotationSelectionController`).
    public boolean draggingEnabled = true;
    // Whether the selection is locked against changes.
    public boolean selectionLocked;
    // Whether the single selected view is currently active and receives touches.
    public boolean active;
    /**
     * A new instance is created on every applyConfiguration call. It holds the snap state (active
     * handle, guide path, clip offsets) that moveSelection writes and that onLayout and
     * dispatchDraw read.
     */
    @NonNull
    @VisibleForTesting
    public ResizeGuide resizeController;
    // Guide points to display for the selected annotation (e.g. ink lines or polygons).
    @NonNull
    public final List<PointF> guidePoints = new ArrayList<PointF>();
    // Whether there is enough room for the top and bottom center handles.
    public boolean hasHorizontalMidHandles = false;
    // Whether there is enough room for the left and right center handles.
    public boolean hasVerticalMidHandles = false;
    /**
     * Screen positions of the eight handles relative to this view's top-left corner, written in
     * onLayout. Every ResizeHandle key gets one reusable Point at construction, so a lookup by
     * enum value never returns null.
     */
    @NonNull
    public final Map<ResizeHandle, Point> handlePoints;
    /**
     * Runs deferred refreshAnnotations calls for views that moveSelection could not sync
     * immediately.
     */
    @NonNull
    private Handler handler = new WeakHandler(this);
    /**
     * Parent page group that supplies the PDF-to-screen matrix, the zoom scale and the PDF rect of
     * the page.
     */
    @NonNull
    private PageLayoutGroup pageView;
    /**
     * PDF-to-screen matrix, refreshed by updateMatrix at the start of measure, layout and
     * default-params creation so that every conversion in one pass uses the same values.
     */
    @NonNull
    private Matrix pageMatrix = new Matrix();
    /**
     * Cached zoom, handed to each AnnotationView in onLayout together with pageMatrix.
     */
    private float zoomScale;
    /**
     * Effective fixed-ratio flag computed by updateFlags. When set, it suppresses the mid handles,
     * lets corner drags always snap to the diagonal, and cancels unsnapped resize steps.
     */
    private boolean keepAspect;
    /**
     * True when at least one child passes AnnotationUtils.isResizableAnnotation. Guide snapping
     * needs both this flag and resizeGuidesEnabled.
     */
    private boolean guidesAllowed;
    // Whether selection allows resizing.
    private boolean resizable;
    // Whether the selection border is drawn.
    private boolean showBoundingBox = true;
    /**
     * Starts from the configuration and is switched off in updateBounds for a single line
     * annotation.
     */
    private boolean resizeEnabled = true;
    /**
     * Must be set, along with guidesAllowed, a handle and a dragRect, before moveSelection tries
     * any snapping.
     */
    private boolean resizeGuidesEnabled;
    /**
     * Three-state override: null means keepAspect is derived from the annotation types, and true
     * or false replaces that derivation.
     */
    private Boolean keepAspectRatioEnabled = null;
    // Minimum allowed size for the view.
    private Size minimumSize;
    // Paint for border stroke.
    @NonNull
    private final Paint borderPaint;
    // Paint for edit handle.
    @NonNull
    private final Paint handlePaint;
    // Paint for guide points.
    private final Paint guidePaint;
    // Radius of the handle circles.
    private int handleRadius;
    // Whether the contents of the selected annotation are locked.
    private boolean selectionLockedContents;

    // Working rects in PDF coordinates.
    private final RectF offsetRect = new RectF();
    /**
     * Scratch rect used in moveSelection for the area the selection may reach: the page rect
     * widened by contentBounds.
     */
    private final RectF boundsRect = new RectF();
    /**
     * Reset to an empty rect at 0,0 for each new selection and widened by updateBounds to include
     * the selection rect. moveSelection lets edges travel into this area as well as the page.
     */
    @NonNull
    private final RectF contentBounds = new RectF();

    /**
     * Half of the inner width or height must reach this value (24dp in pixels) before the matching
     * mid handles are laid out and drawn.
     */
    private final int minHandleSpacing;

    /**
     * applyConfiguration must run in the constructor because it creates resizeController, which
     * onLayout and dispatchDraw read directly. handlePoints is filled before that call.
     */
    public AnnotationSelectionView(@NonNull PageLayoutGroup parent, @NonNull PdfConfiguration configuration) {
        super(parent.getContext());

        pageView = parent;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        // Every handle gets its Point up front, so onLayout can update points in place and
        // drawHandle can read them without null checks.
        handlePoints = new HashMap<ResizeHandle, Point>(8);
        handlePoints.put(ResizeHandle.TOP_LEFT, new Point());
        handlePoints.put(ResizeHandle.TOP_CENTER, new Point());
        handlePoints.put(ResizeHandle.TOP_RIGHT, new Point());
        handlePoints.put(ResizeHandle.CENTER_LEFT, new Point());
        handlePoints.put(ResizeHandle.CENTER_RIGHT, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_LEFT, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_CENTER, new Point());
        handlePoints.put(ResizeHandle.BOTTOM_RIGHT, new Point());

        minHandleSpacing = ViewUtils.dpToPx(parent.getContext(), 24);

        // ViewGroups are marked as not drawing by default; clearing the flag lets this view take
        // part in drawing.
        setWillNotDraw(false);

        applyConfiguration(configuration);

        // Focusable in touch mode too, so the overlay can take focus from a touch and not only
        // from key navigation.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Applies themes based on {@link PdfConfiguration}.
     */
    public final void applyConfiguration(@NonNull PdfConfiguration configuration) {
        // Colors, border width and padding come from the shared annotation theme. The
        // PdfConfiguration argument only supplies the resize flags and the settings passed to
        // ResizeGuide.
        final AnnotationThemeConfiguration selectionThemeConfigurations = ThemeConfigurations.getAnnotationThemeConfiguration();

        borderPaint.setColor(selectionThemeConfigurations.borderColor);
        borderPaint.setStrokeWidth(selectionThemeConfigurations.borderWidth);
        // A border width of zero or less turns the border off completely, because dispatchDraw
        // checks showBoundingBox before drawing it.
        showBoundingBox = selectionThemeConfigurations.borderWidth > 0;

        handlePaint.setColor(selectionThemeConfigurations.handleColor);

        guidePaint.setColor(selectionThemeConfigurations.guidePointColor);

        final int handleDimension = selectionThemeConfigurations.handlePadding;
        setPadding(handleDimension, handleDimension, handleDimension, handleDimension);
        setClipToPadding(false);

        // The radius is half the padding, so a handle centred handleRadius inside the view edge
        // sits in the middle of the padding band. For example, a padding of 20 gives a radius of
        // 10 and centres 10px in from each edge.
        handleRadius = handleDimension / 2;

        resizeEnabled = configuration.getSelectedAnnotationResizeEnabled();
        resizeGuidesEnabled = configuration.getSelectedAnnotationResizeGuidesEnabled();

        // Replacing the guide drops any snap state left from the previous configuration, including
        // an active guide path.
        resizeController = new ResizeGuide(this, configuration);

        // Set defaults, just in case.
        editingEnabled = true;
        // keepAspectRatioEnabled returns to null below, but keepAspect itself keeps its old value
        // until updateFlags runs again through updateBounds or setKeepAspectRatioEnabled.
        draggingEnabled = true;
        selectionLocked = false;
        selectionLockedContents = false;
        keepAspectRatioEnabled = null;
    }

    /**
     * Replaces the selection: the views are re-parented here with their existing PageLayoutParams.
     * contentBounds is cleared, and bounds, minimum size and flags are rebuilt by updateBounds. A
     * view without PageLayoutParams throws IllegalArgumentException. An empty array leaves no
     * children and resizable false.
     */
    public final void setSelectedViews(@NonNull AnnotationView... selectedView) {
        // Cleanup
        removeAllViews();
        // A new selection always starts inactive, so no touches reach the children until activate
        // succeeds.
        active = false;

        // Set bounds.
        contentBounds.set(0, 0, 0, 0);

        // Assume resizable until disproven.
        resizable = selectedView.length == 1;

        // Add stuff.
        for (AnnotationView mAnnotationView : selectedView) {
            View view = mAnnotationView.getView();
            ViewGroup.LayoutParams childLayoutParams = view.getLayoutParams();
            if (!(childLayoutParams instanceof PageLayoutGroup.PageLayoutParams)) {
                throw new IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams");
            }
            // Resizing needs exactly one view, and its annotation must report itself resizable. A
            // multi-selection starts false here and can only move.
            resizable = resizable && mAnnotationView.getAnnotation().isResizable();
            // The view keeps its own page rect in these params, which the layout and union-bounds
            // code of this group read.
            addView(view, childLayoutParams);
        }

        // Update bounds.
        updateBounds();
    }

    /**
     * Recomputes this view's rect as the union of its children, then the minimum selection size,
     * contentBounds and the aspect and guide flags. generateDefaultLayoutParams also refreshes
     * pageMatrix, so children with a fixed pixel size are converted at the current zoom.
     */
    public final void updateBounds() {
        // Make sure our layout is up to date to get sane page-related values.
        setLayoutParams(generateDefaultLayoutParams());

        // Update minimum size (PDF coordinate space).
        RectF pageBounds = getLayoutParams().pageRect.getPageRect();
        float width = pageBounds.width();
        // PDF rects here have top above bottom, so height() comes out negative; abs gives the
        // extent.
        float height = Math.abs(pageBounds.height());

        float minWidth = 0.0f;
        float minHeight = 0.0f;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            AnnotationView annV = (AnnotationView) getChildAt(i);
            Annotation ann = annV.getAnnotation();
            RectF annBounds = ann.getBoundingBox();

            Size minSize = ann.getMinimumSize();

            // The annotation might be scaled, so apply scaling to the selection minimums.
            float annWidth = annBounds.width();
            float annHeight = Math.abs(annBounds.height());
            // Scales each minimum by the share of the selection the annotation spans. With a 200pt
            // selection and an annotation 100pt wide whose minimum width is 10, this gives 10 /
            // (100/200) = 20. It is capped at the annotation's current width, so a small
            // annotation never forces the selection to grow.
            float annMinWidth = Math.min(annWidth, minSize.width / (annWidth / width));
            float annMinHeight = Math.min(annHeight, minSize.height / (annHeight / height));
            // The largest scaled minimum over all children wins, so the selection stops shrinking
            // as soon as any one member would go below its own limit.
            minWidth = Math.max(minWidth, annMinWidth);
            minHeight = Math.max(minHeight, annMinHeight);
        }

        minimumSize = new Size(minWidth, minHeight);

        // Update content bounds.
        contentBounds.left = Math.min(contentBounds.left, pageBounds.left);
        // contentBounds only grows: each edge takes the wider of its previous value and the
        // current selection rect, with left and bottom taking the min and right and top the max.
        contentBounds.right = Math.max(contentBounds.right, pageBounds.right);
        contentBounds.bottom = Math.min(contentBounds.bottom, pageBounds.bottom);
        contentBounds.top = Math.max(contentBounds.top, pageBounds.top);

        // Update other flags.
        updateFlags();
        // For a single line annotation the border and the resize handles are hidden. Both stay off
        // until applyConfiguration, or setResizeEnabled for the handles, sets them again.
        if (getChildCount() == 1) {
            AnnotationView annotationView = (AnnotationView) getChildAt(0);
            Annotation annotation = annotationView.getAnnotation();

            // Hide the bounding box and the resize handles for line annotations.
            if (annotation != null && !AnnotationUtils.isNotLineAnnotation(annotation)) {
                setShowBoundingBox(false);
                setResizeEnabled(false);
            }
        }
    }

    /**
     * Must run after the children change and after the aspect override changes, because both flags
     * are read from the current children.
     */
    private void updateFlags() {
        // Without an override, only a stamp without subject among the children forces a fixed
        // ratio, and the first match ends the scan. An empty selection gives false.
        if (keepAspectRatioEnabled == null) {
            keepAspect = false;
            // Selection view has a REAL aspect ratio only if the annotation requires it.
            for (int i = 0; i < getChildCount(); i++) {
                Annotation annotation = ((AnnotationView) getChildAt(i)).getAnnotation();
                if (AnnotationUtils.isStampWithoutSubject(annotation)) {
                    keepAspect = true;
                    break;
                }
            }
        } else {
            // A non-null override takes precedence over the annotation types, in both directions.
            keepAspect = keepAspectRatioEnabled;
        }

        // Reset before the scan, so a selection where no child passes isResizableAnnotation never
        // snaps.
        guidesAllowed = false;

        for (int i = 0; i < getChildCount(); i++) {
            Annotation annotation = ((AnnotationView) getChildAt(i)).getAnnotation();
            if (AnnotationUtils.isResizableAnnotation(annotation)) {
                guidesAllowed = true;
                break;
            }
        }
    }

    /**
     * Refreshes all selected annotations synchronize their new bounds with them.
     */
    public final void refreshAnnotations() {
        // Pushes each child's layout rect into its annotation and re-prepares the views whose
        // annotation changed. this view's bounds are recomputed once at the end, and only if at
        // least one annotation changed.
        boolean didChangeBounds = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            AnnotationView annV = (AnnotationView) getChildAt(i);
            boolean didChangeAnnotationBounds = syncAnnotationBounds(annV);
            if (didChangeAnnotationBounds) {
                annV.prepare();
                didChangeBounds = true;
            }
        }
        if (didChangeBounds) {
            updateBounds();
        }
    }

    /**
     * Synchronizes annotation bounds after transformations.
     *
     * @return This method returns true, if annotation has been transformed, false otherwise.
     */
    private static boolean syncAnnotationBounds(@NonNull AnnotationView annV) {
        Annotation annotation = annV.getAnnotation();
        // Read before setBoundingBox, so updateTransformationProperties receives both the new rect
        // and the previous one.
        RectF oldAnnotationBounds = annotation.getBoundingBox();
        // A fresh RectF, so later in-place edits to the layout rect, such as those moveSelection
        // makes, do not act on this object.
        RectF viewPageRect = new RectF(((PageLayoutParams) annV.getView().getLayoutParams()).pageRect.getPageRect());
        // Exact float comparison: any difference at all counts as a transformation and returns
        // true.
        if (!annotation.getBoundingBox().equals(viewPageRect)) {
            annotation.updateTransformationProperties(viewPageRect, oldAnnotationBounds);
            annotation.setBoundingBox(viewPageRect);
            return true;
        }
        return false;
    }

    /**
     * Generates default layout params.
     */
    @Override
    protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Builds params whose page rect is the union of all children in PDF coordinates. This
        // view's measure and move logic treat that rect as the selection rect.
        PageLayoutParams lp = new PageLayoutParams();

        updateMatrix();

        // Seed values for the min and max accumulation below; the loop widens this rect edge by
        // edge.
        lp.pageRect.set(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);
        RectF layoutBounds = lp.pageRect.getPageRect();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            PageLayoutParams childLp = (PageLayoutParams) getChildAt(i).getLayoutParams();
            RectF childRect;
            // A child without pageSize is merged with its PDF rect as is. A child with a fixed
            // pixel size keeps its screen centre, is given that size, and is converted back to PDF
            // so it can be merged.
            if (childLp.pageSize == null) {
                childRect = childLp.pageRect.getPageRect();
            } else {
                // We need to calculate Bounds according to given pageSize and center.
                childLp.pageRect.updateScreenRect(pageMatrix);
                RectF screenRect = childLp.pageRect.getScreenRect();
                // For example, a screen centre at 300,400 with a 48x48 size gives the screen rect
                // from 276,376 to 324,424.
                screenRect.set(screenRect.centerX() - childLp.pageSize.width / 2.0f, screenRect.centerY() - childLp.pageSize.height / 2.0f,
                        screenRect.centerX() + childLp.pageSize.width / 2.0f, screenRect.centerY() + childLp.pageSize.height / 2.0f);

                // Transform the rect with provided value to PDF points.
                childRect = new RectF();
                MatrixUtils.convertScreenRectToPdf(screenRect, childRect, pageMatrix);
            }

            // PDF y grows upward, so top takes the max and bottom the min while left and right
            // behave as usual.
            layoutBounds.left = Math.min(childRect.left, layoutBounds.left);
            layoutBounds.top = Math.max(childRect.top, layoutBounds.top);
            layoutBounds.bottom = Math.min(childRect.bottom, layoutBounds.bottom);
            layoutBounds.right = Math.max(childRect.right, layoutBounds.right);
        }
        return lp;
    }

    /**
     * Reads the live zoom from the page group rather than the cached zoomScale, so the value is
     * current even between layouts; the snap allowances in moveSelection divide by it.
     */
    public final float getZoomScale() {
        return pageView.getZoomScale();
    }

    /**
     * Updates internal matrix/zoom scale.
     */
    private void updateMatrix() {
        // The matrix is written into the existing pageMatrix instance rather than replaced.
        pageView.computeMatrix(pageMatrix);
        zoomScale = pageView.getZoomScale();
    }

    /**
     * Applies one drag step in PDF units. With params.index set it moves a single annotation
     * point. Otherwise it offsets the unlocked edges, clamps them to the page and content bounds,
     * may snap them to guides, and writes the result into this view and every child. Leftover
     * movement stays in params.
     */
    public final void moveSelection(float offsetX, float offsetY, @NonNull DragParams params) {
        if (getParent() == null) {
            return;
        }

        // When hidden, not editable or locked, nothing moves, but the offsets are banked in deltaX
        // and deltaY so the motion is replayed once changes are allowed again.
        if (getVisibility() != VISIBLE || !editingEnabled || selectionLocked) {
            // Changes are disabled, so just add the movement to any pending deltas.
            params.deltaX += offsetX;
            params.deltaY += offsetY;
            return;
        }

        // Respect existing deltas, we don't want to lose them.
        if (params.deltaX != 0 || params.deltaY != 0) {
            // Banked movement is added to this step; for example, 5 banked while locked plus a new
            // step of 2 moves by 7.
            offsetX += params.deltaX;
            offsetY += params.deltaY;

            // Just to be safe, (if we return early, the offsets might stop otherwise).
            params.deltaX = 0;
            // Both deltas are cleared before any early return below, so banked movement is applied
            // at most once.
            params.deltaY = 0;
        }

        // index is -1 for moves and resizes; any other value selects one of the single
        // annotation's points.
        if (params.index != -1) {
            // An index past the screen guide points, or a selection that is not exactly one view,
            // makes the step do nothing.
            if (params.index >= guidePoints.size() || getChildCount() != 1) {
                return;
            }
            // Move a single guide point.
            final int index = params.index;
            // Point edits only work on the single child, whose annotation supplies the editable
            // point list.
            final AnnotationView annotationView = (AnnotationView) getChildAt(0);
            final Annotation annotation = annotationView.getAnnotation();
            final List<PointF> annotationPoints = AnnotationUtils.getAnnotationPoints(annotation);
            if (index >= annotationPoints.size()) {
                return;
            }
            final RectF pageRect = pageView.getPdfRect();
            final PointF point = annotationPoints.get(index);

            // Clip the point against the page bounds, keeping a margin of half the handle radius.
            final int hRadius = handleRadius / 2;
            // Keeps the moved point inside the page with a margin. For example, on a page from 0
            // to 600 with hRadius 5 and point.x 100, offsetX is held between -95 and 495, so x
            // lands in 5..595.
            offsetX = MathUtils.clamp(offsetX, pageRect.left + hRadius - point.x,
                    pageRect.right - hRadius - point.x);
            // PDF y grows upward, so the page bottom gives the lower limit and the top the upper
            // one.
            offsetY = MathUtils.clamp(offsetY, pageRect.bottom + hRadius - point.y,
                    pageRect.top - hRadius - point.y);

            // Update both point in PDFPoints and the Guide
            point.offset(offsetX, offsetY);
            // point belongs to the list read from the annotation, so the whole list is written
            // back for the annotation to take the change.
            AnnotationUtils.setAnnotationPoints(annotation, annotationPoints);

            // The same offset is converted to a screen distance so the cached screen guide point
            // can move without a full layout.
            final float screenOffsetX = MatrixUtils.transformDistance(offsetX, pageMatrix);
            final float screenOffsetY = MatrixUtils.transformDistance(offsetY, pageMatrix);
            // Screen y grows downward while PDF y grows upward, hence the negated y offset.
            guidePoints.get(index).offset(screenOffsetX, -screenOffsetY);
            invalidate();

            // Synchronize the layout params bounds with the annotation's bounds.
            PageLayoutParams pLP = (PageLayoutParams) annotationView.getView().getLayoutParams();
            // The view's page rect takes the annotation's bounding box after the points are set,
            // so layout and the union bounds follow the moved point.
            pLP.pageRect.set(annotation.getBoundingBox());
            // prepare lets the view update for the annotation's new state before updateBounds
            // recomputes this view's rect.
            annotationView.prepare();

            // Update selected view bounds according to this new stuff.
            updateBounds();

        } else if (getParent() != null && editingEnabled && !selectionLocked) {
            // Move the whole annotation, including the offsets left over from previous rounds.
            final float totalOffsetX = offsetX + params.offsetX;
            // params.offsetX and offsetY hold movement that clamping or snapping withheld in
            // earlier steps of the guide path. A finger that went past a limit must come back that
            // far before the selection follows again.
            final float totalOffsetY = offsetY + params.offsetY;

            // Don't leave the page bounds so good.
            RectF pageRect = this.getLayoutParams().pageRect.getPageRect();
            // pageRect is this view's own layout rect, i.e. the selection, and is shifted in place
            // further down. boundsRect starts as the page's PDF rect.
            boundsRect.set(pageView.getPdfRect());

            final float pageLeft = pageRect.left;
            final float pageRight = pageRect.right;
            final float pageBottom = pageRect.bottom;
            final float pageTop = pageRect.top;

            // Use extended content bounds when we can.
            float scaledLeft = Math.min(contentBounds.left, boundsRect.left);
            // The allowed area is the page widened by contentBounds, so a selection that already
            // extends past the page can stay where it is.
            float scaledRight = Math.max(contentBounds.right, boundsRect.right);
            float scaledBottom = Math.min(contentBounds.bottom, boundsRect.bottom);
            float scaledTop = Math.max(contentBounds.top, boundsRect.top);
            // RectF.set takes left, top, right, bottom; with PDF y upward, the larger y goes into
            // top.
            boundsRect.set(scaledLeft, scaledTop, scaledRight, scaledBottom);

            // The selection may shrink to the minimum size, capped by its current extent so that a
            // selection already below the minimum is not pushed larger.
            final float offsetWidth = Math.min(minimumSize.width, pageRight - pageLeft);
            final float offsetHeight = Math.min(minimumSize.height, pageTop - pageBottom);

            // Adjust offsets so we stop on page bounds.
            final float offsetLeft = MathUtils.clamp(totalOffsetX,
                    scaledLeft - pageLeft, pageRight - offsetWidth - pageLeft);
            // Each edge has its own range. For a selection from 100 to 300 with minimum width 50
            // and an allowed area from 0 to 600, the left edge may move between -100 and 150 and
            // the right edge between -150 and 300.
            final float offsetRight = MathUtils.clamp(totalOffsetX,
                    pageLeft + offsetWidth - pageRight, scaledRight - pageRight);
            // The vertical pair works the same way, keeping at least offsetHeight between bottom
            // and top.
            final float offsetBottom = MathUtils.clamp(totalOffsetY,
                    scaledBottom - pageBottom, pageTop - offsetHeight - pageBottom);
            final float offsetTop = MathUtils.clamp(totalOffsetY,
                    pageBottom + offsetHeight - pageTop, scaledTop - pageTop);

            // offsetRect holds per-edge offsets in PDF units, not a rectangle, and is rebuilt from
            // zero on each step.
            offsetRect.set(0, 0, 0, 0);

            // Apply with flags for the different edge/corner moves or default to moveAll.
            if (params.lockLeft || params.lockRight || params.lockTop || params.lockBottom) {
                // Any lock means a resize: locked edges get a zero offset and the others take
                // their own clamped offsets.
                offsetRect.left = (params.lockLeft) ? 0 : offsetLeft;
                offsetRect.right = (params.lockRight) ? 0 : offsetRight;
                offsetRect.bottom = (params.lockBottom) ? 0 : offsetBottom;
                offsetRect.top = (params.lockTop) ? 0 : offsetTop;
            } else {
                // No lock means a move. Both edges of an axis get the same offset, taken from the
                // edge leading in the direction of travel, so the move stops when that edge
                // reaches its limit and the size stays the same.
                offsetRect.right = offsetRect.left = (totalOffsetX >= 0) ? offsetRight : offsetLeft;
                offsetRect.top = offsetRect.bottom = (totalOffsetY >= 0) ? offsetTop : offsetBottom;
            }

            boolean accepted = false;
            // Snapping needs guides enabled, a resizable child, the dragged handle and the rect at
            // drag start. Without all four, the clamped offsets are used unchanged and nothing is
            // carried over in params.offsetX or offsetY.
            if (resizeGuidesEnabled && guidesAllowed && params.handle != null && params.dragRect != null) {
                final ResizeGuide guide = resizeController;
                final ResizeHandle handle = params.handle;
                final RectF dragRect = params.dragRect;
                // The guide's shared RectPair is pointed at the selection rect and the proposed
                // offsets; snapping below edits the offsets through guideRect.second.
                final RectPair guideRect = guide.resizeState;
                guideRect.first = pageRect;
                guideRect.second = offsetRect;

                // Snapping is skipped when guideRect's width and height both equal the minimum
                // extents offsetWidth and offsetHeight.
                if (guideRect.width() != offsetWidth || guideRect.height() != offsetHeight) {
                    // Corner handles snap onto the diagonal of the dragged rect.
                    final int cornerAnchor = ResizeGuide.anchorForHandle(handle);
                    if (cornerAnchor == ResizeGuide.ResizeGuideAnchor.DIAGONAL_MAIN || cornerAnchor == ResizeGuide.ResizeGuideAnchor.DIAGONAL_ANTI) {
                        final RectF snapRect = guideRect.second;
                        // Drag-rect extents in absolute values, since PDF heights are negative.
                        final float dragWidth = Math.abs(dragRect.width());
                        final float dragHeight = Math.abs(dragRect.height());
                        // Elongated rects (ratio of 3 or more) only snap when the aspect ratio is kept.
                        if (keepAspect || !((dragWidth > dragHeight ? dragWidth / dragHeight : dragHeight / dragWidth) >= 3.0f)) {
                            // For example, a 300 by 90 drag rect has ratio 3.33 and reaches this
                            // point only with keepAspect, while 200 by 100 (ratio 2) always does.
                            boolean isCornerHandle = true;
                            float cornerX = 0;
                            float cornerY = 0;
                            float handleX = 0;
                            float handleY = 0;
                            float oppositeX = 0;
                            float oppositeY = 0;
                            // For each corner, the dragged corner and the opposite corner of the
                            // drag start rect define the diagonal, and handleX and handleY are the
                            // matching corner of the proposed rect.
                            switch (handle) {
                                case TOP_LEFT:
                                    cornerX = dragRect.left;
                                    cornerY = dragRect.top;
                                    handleX = guideRect.left();
                                    handleY = guideRect.top();
                                    oppositeX = dragRect.right;
                                    oppositeY = dragRect.bottom;
                                    break;
                                case BOTTOM_RIGHT:
                                    cornerX = dragRect.right;
                                    cornerY = dragRect.bottom;
                                    handleX = guideRect.right();
                                    handleY = guideRect.bottom();
                                    oppositeX = dragRect.left;
                                    oppositeY = dragRect.top;
                                    break;
                                case TOP_RIGHT:
                                    cornerX = dragRect.right;
                                    cornerY = dragRect.top;
                                    handleX = guideRect.right();
                                    handleY = guideRect.top();
                                    oppositeX = dragRect.left;
                                    oppositeY = dragRect.bottom;
                                    break;
                                case BOTTOM_LEFT:
                                    cornerX = dragRect.left;
                                    cornerY = dragRect.bottom;
                                    handleX = guideRect.left();
                                    handleY = guideRect.bottom();
                                    oppositeX = dragRect.right;
                                    oppositeY = dragRect.top;
                                    break;
                                default:
                                    isCornerHandle = false;
                                    break;
                            }
                            if (isCornerHandle) {
                                // The diagonal of the drag start rect is written as y = slope * x
                                // + intercept through the dragged corner and the opposite corner.
                                final float slope = (oppositeY - cornerY) / (oppositeX - cornerX);
                                final float intercept = oppositeY - slope * oppositeX;
                                final float dy = oppositeY - handleY;
                                final float dx = oppositeX - handleX;
                                // Point-to-line distance from the dragged start corner to the line
                                // through the opposite corner and the proposed corner, using
                                // |x0*dy - y0*dx + x2*y1 - y2*x1| divided by the length of that
                                // segment.
                                final float distance = (float) (Math.abs(cornerX * dy - cornerY * dx + oppositeX * handleY - oppositeY * handleX)
                                        / Math.sqrt(Math.pow(dy, 2.0) + Math.pow(dx, 2.0)));
                                // The allowance is divided by the zoom scale, so 20 at zoom 2
                                // snaps within 10 PDF units. With keepAspect the limit is the
                                // largest float, so corner drags always snap.
                                if (distance < (keepAspect ? Float.MAX_VALUE : guide.resizeSnapAllowance) / guide.view.getZoomScale()) {
                                    boolean adjusted = true;
                                    switch (handle) {
                                        case TOP_LEFT:
                                        case TOP_RIGHT:
                                            // Moves the top edge so the proposed corner lands on
                                            // the diagonal at its current x. For example, slope
                                            // 0.5, intercept 10, handleX 100 and handleY 55 add
                                            // 0.5 * 100 + 10 - 55 = 5; only y is adjusted.
                                            snapRect.top += slope * handleX + intercept - handleY;
                                            break;
                                        case BOTTOM_RIGHT:
                                        case BOTTOM_LEFT:
                                            snapRect.bottom += slope * handleX + intercept - handleY;
                                            break;
                                        default:
                                            adjusted = false;
                                            break;
                                    }
                                    if (adjusted) {
                                        // The proposed rect is checked against the movement
                                        // limits; the result is not used here, so a corner snap
                                        // counts as accepted once it is adjusted.
                                        ResizeGuide.updateResizeRect(handle, guideRect, boundsRect);
                                        accepted = true;
                                    }
                                }
                            }
                        }
                    }

                    // Side handles snap so that width and height become equal.
                    if (!accepted && !keepAspect) {
                        // Reached only without a corner snap and without a fixed ratio; side
                        // handles may snap so that width and height become equal.
                        final int sideAnchor = ResizeGuide.anchorForHandle(handle);
                        if (sideAnchor == ResizeGuide.ResizeGuideAnchor.VERTICAL || sideAnchor == ResizeGuide.ResizeGuideAnchor.HORIZONTAL) {
                            final RectF snapRect = guideRect.second;
                            // For example, width 100 and height 104 differ by 4. If 4 is below the
                            // zoom-scaled allowance, the shorter side grows by 4 so both become
                            // 104.
                            final float sizeDifference = Math.abs(guideRect.width() - guideRect.height());
                            if (sizeDifference < guide.resizeSnapAllowance / guide.view.getZoomScale()) {
                                boolean adjusted = true;
                                // When width is the shorter side, the left or right edge is pushed
                                // outward. A handle that cannot change width, such as TOP_CENTER,
                                // falls to the default and nothing snaps.
                                if (guideRect.width() < guideRect.height()) {
                                    switch (handle) {
                                        case TOP_LEFT:
                                        case BOTTOM_LEFT:
                                        case CENTER_LEFT:
                                            snapRect.left -= sizeDifference;
                                            break;
                                        case BOTTOM_RIGHT:
                                        case TOP_RIGHT:
                                        case CENTER_RIGHT:
                                            snapRect.right += sizeDifference;
                                            break;
                                        default:
                                            adjusted = false;
                                            break;
                                    }
                                } else {
                                    switch (handle) {
                                        case TOP_LEFT:
                                        case TOP_RIGHT:
                                        case TOP_CENTER:
                                            snapRect.top += sizeDifference;
                                            break;
                                        case BOTTOM_RIGHT:
                                        case BOTTOM_LEFT:
                                        case BOTTOM_CENTER:
                                            snapRect.bottom -= sizeDifference;
                                            break;
                                        default:
                                            adjusted = false;
                                            break;
                                    }
                                }
                                // Here the snap counts only when updateResizeRect returns false
                                // for the adjusted rect.
                                if (adjusted && !ResizeGuide.updateResizeRect(handle, guideRect, boundsRect)) {
                                    accepted = true;
                                }
                            }
                        }
                    }

                    // Storing the handle makes the next onLayout build and position the guide line
                    // for it.
                    if (accepted) {
                        guide.handle = handle;
                    }
                }

                if (!accepted) {
                    // Without a snap, a fixed-ratio selection does not move in this step, and the
                    // whole step is carried over through params.offsetX and offsetY below.
                    if (keepAspect) {
                        offsetRect.set(0, 0, 0, 0);
                    }
                    // Teardown guides on annotation.
                    resizeController.reset();
                }

                // Check difference in offset as passed versus now, save it for the next round.
                final float deltaX = offsetX - offsetRect.left - offsetRect.right;
                // The part of this step that was not applied is kept for the next call. For
                // example, a step of 10 where the left edge moved 6 and the right edge was locked
                // at 0 stores 4.
                params.offsetX += deltaX;
                final float deltaY = offsetY - offsetRect.top - offsetRect.bottom;
                params.offsetY += deltaY;
            }

            // See if the selectionView or annotation can be adjusted. First the view.
            GraphicsUtils.add(pageRect, offsetRect);

            // Trigger relayout to position the view correctly.
            getParent().requestLayout();

            // The offsets are first applied to this view's rect, and the parent relays out, before
            // the same offsets are applied to each child below.
            boolean needsRefresh = false;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                AnnotationView annV = (AnnotationView) getChildAt(i);
                final View view = annV.getView();
                PageLayoutParams pLP = (PageLayoutParams) view.getLayoutParams();
                RectF viewRect = pLP.pageRect.getPageRect();
                // Each child's page rect gets the same per-edge offsets as the selection rect, so
                // children and selection stay in step.
                GraphicsUtils.add(viewRect, offsetRect);

                // Editable views have their annotation bounds synced immediately. Other views only
                // get their layout rect changed now and are synced by the deferred refresh.
                if (annV.isEditable()) {
                    syncAnnotationBounds(annV);
                } else {
                    needsRefresh = true;
                }
            }

            if (needsRefresh) {
                // Pending refreshes are dropped first, so a quick run of drag steps produces one
                // refreshAnnotations call 100 ms after the last step.
                handler.removeMessages(WeakHandler.WHAT_REFRESH_ANNOTATIONS);
                handler.sendEmptyMessageDelayed(WeakHandler.WHAT_REFRESH_ANNOTATIONS, 100);
            }
        }
    }

    // We override the getter to make it clearer that we are dealing with Selection View specific flags.
    @Override
    public final PageLayoutParams getLayoutParams() {
        return (PageLayoutParams) super.getLayoutParams();
    }

    // Measures the size of this View based on the page rect of its layout params.
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is the selection rect on screen plus padding on
        // each side. For example, a 200x100 screen rect with padding 20 measures 240x140, with
        // fractions truncated.
        updateMatrix();
        PageRect pageRect = getLayoutParams().pageRect;
        pageRect.updateScreenRect(pageMatrix);
        setMeasuredDimension((int) pageRect.getScreenRect().width() + getPaddingLeft() + getPaddingRight(),
                (int) pageRect.getScreenRect().height() + getPaddingTop() + getPaddingBottom());
    }

    // Lays out the child views, then updates the handle points, guide points and resize guides.
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refreshed again because layout may follow a zoom or scroll change that happened after
        // measuring.
        updateMatrix();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            PageLayoutParams lp = (PageLayoutParams) child.getLayoutParams();

            // Each child is placed at its own page rect converted to screen, then made relative to
            // this view by subtracting this view's left and top.
            lp.pageRect.updateScreenRect(pageMatrix);
            RectF screenRect = lp.pageRect.getScreenRect();

            // If a fixed size is defined, the child gets that size around its center.
            if (lp.pageSize != null) {
                // A fixed pixel size overrides the converted size while keeping the screen centre,
                // matching how generateDefaultLayoutParams merged the child.
                screenRect.set(screenRect.centerX() - lp.pageSize.width / 2.0f, screenRect.centerY() - lp.pageSize.height / 2.0f,
                        screenRect.centerX() + lp.pageSize.width / 2.0f, screenRect.centerY() + lp.pageSize.height / 2.0f);
            }

            // For example, a child screen rect starting at 150,80 in a selection laid out at left
            // 130, top 60 lands at 20,20 inside this view.
            child.layout((int) screenRect.left - left, (int) screenRect.top - top, (int) screenRect.right - left,
                    (int) screenRect.bottom - top);

            // Only AnnotationView children receive the matrix and zoom.
            if (child instanceof AnnotationView) {
                ((AnnotationView) child).applyMatrix(pageMatrix, zoomScale);
            }
        }

        // Mid handles need half the inner width (without padding) to reach minHandleSpacing and
        // never appear with a fixed ratio. If the spacing is 48px, an inner width of 100 gives 50
        // and qualifies, while 90 gives 45 and does not.
        hasHorizontalMidHandles = !keepAspect && (right - left - (getPaddingRight() + getPaddingLeft())) / 2 >= minHandleSpacing;
        hasVerticalMidHandles = !keepAspect && (bottom - top - (getPaddingTop() + getPaddingBottom())) / 2 >= minHandleSpacing;

        // Update handle points.
        handlePoints.get(ResizeHandle.TOP_LEFT).set(handleRadius, handleRadius);
        // Corners sit handleRadius inside each view edge, in coordinates local to this view.
        handlePoints.get(ResizeHandle.TOP_RIGHT).set((right - left) - handleRadius, handleRadius);
        handlePoints.get(ResizeHandle.BOTTOM_LEFT).set(handleRadius, (bottom - top) - handleRadius);
        handlePoints.get(ResizeHandle.BOTTOM_RIGHT).set((right - left) - handleRadius, bottom - top - handleRadius);

        // When mid handles do not fit, their points keep old values; dispatchDraw checks the same
        // flags and skips them.
        if (hasHorizontalMidHandles) {
            handlePoints.get(ResizeHandle.TOP_CENTER).set((right - left) / 2, handleRadius);
            handlePoints.get(ResizeHandle.BOTTOM_CENTER).set((right - left) / 2, bottom - top - handleRadius);
        }
        if (hasVerticalMidHandles) {
            handlePoints.get(ResizeHandle.CENTER_LEFT).set(handleRadius, (bottom - top) / 2);
            handlePoints.get(ResizeHandle.CENTER_RIGHT).set((right - left) - handleRadius, (bottom - top) / 2);
        }

        // Handle positions changed, so the overlay is redrawn even if no child moved.
        invalidate();

        // Get the guide points for the selected annotation, if possible.
        guidePoints.clear();

        // Guide points are rebuilt on every layout from the single annotation's points, converted
        // to screen and made local to this view. moveSelection shifts these entries by index
        // between layouts.
        if (getChildCount() == 1) {
            Annotation selAnnotation = ((AnnotationView) getChildAt(0)).getAnnotation();
            if (selAnnotation != null) {
                List<PointF> selGuidePoints = AnnotationUtils.getAnnotationPoints(selAnnotation);
                for (PointF p : selGuidePoints) {
                    PointF screenPoint = new PointF();
                    MatrixUtils.convertPdfPointToScreen(p, screenPoint, pageMatrix);
                    screenPoint.offset(-left, -top);
                    guidePoints.add(screenPoint);
                }
                invalidate();
            }
        }

        // If we currently have resize guides shown, reposition them.
        if (resizeController.handle != null) {
            // While a snap is active, the guide joins the two handles across the resized diagonal
            // or side, with the dragged handle as the end point.
            Point start = null, end = null;
            if (resizeController.handle != null) {
                switch (resizeController.handle) {
                    case TOP_LEFT:
                        start = resizeController.view.getHandlePoint(ResizeHandle.BOTTOM_RIGHT);
                        end = resizeController.view.getHandlePoint(ResizeHandle.TOP_LEFT);
                        break;
                    case BOTTOM_RIGHT:
                        start = resizeController.view.getHandlePoint(ResizeHandle.TOP_LEFT);
                        end = resizeController.view.getHandlePoint(ResizeHandle.BOTTOM_RIGHT);
                        break;
                    case TOP_RIGHT:
                        start = resizeController.view.getHandlePoint(ResizeHandle.BOTTOM_LEFT);
                        end = resizeController.view.getHandlePoint(ResizeHandle.TOP_RIGHT);
                        break;
                    case BOTTOM_LEFT:
                        start = resizeController.view.getHandlePoint(ResizeHandle.TOP_RIGHT);
                        end = resizeController.view.getHandlePoint(ResizeHandle.BOTTOM_LEFT);
                        break;
                    case CENTER_LEFT:
                    case CENTER_RIGHT:
                        start = resizeController.view.getHandlePoint(ResizeHandle.CENTER_LEFT);
                        end = resizeController.view.getHandlePoint(ResizeHandle.CENTER_RIGHT);
                        break;
                    case TOP_CENTER:
                    case BOTTOM_CENTER:
                        start = resizeController.view.getHandlePoint(ResizeHandle.TOP_CENTER);
                        end = resizeController.view.getHandlePoint(ResizeHandle.BOTTOM_CENTER);
                        break;
                }
            }
            // Both ends come from handlePoints, so they reflect the handle positions set just
            // above.
            Pair<Point, Point> guidePoints = (start != null && end != null) ? new Pair<Point, Point>(start, end) : null;

            // Setup the guides.
            if (guidePoints != null && guidePoints.first != null && guidePoints.second != null) {
                // The ends are copied into ints, so extending them below leaves the handle points
                // unchanged.
                int startX = guidePoints.first.x;
                int startY = guidePoints.first.y;
                int endX = guidePoints.second.x;
                int endY = guidePoints.second.y;

                // Extend the guide so that it sticks out a little bit on both sides.
                switch (ResizeGuide.anchorForHandle(resizeController.handle)) {
                    // Straight guides are lengthened by guideSnapDistance at both ends along their
                    // own axis.
                    case ResizeGuide.ResizeGuideAnchor.VERTICAL:
                        startY = (int) (startY - resizeController.guideSnapDistance);
                        endY = (int) (endY + resizeController.guideSnapDistance);
                        break;
                    case ResizeGuide.ResizeGuideAnchor.HORIZONTAL:
                        startX = (int) (startX - resizeController.guideSnapDistance);
                        endX = (int) (endX + resizeController.guideSnapDistance);
                        break;
                    case ResizeGuide.ResizeGuideAnchor.DIAGONAL_MAIN:
                    case ResizeGuide.ResizeGuideAnchor.DIAGONAL_ANTI: {
                        // Diagonals are extended along x and their y recomputed from the slope.
                        // For example, start 0,0, end 100,50 and distance 10 give -10,-5 to
                        // 110,55; mult flips the direction when the guide runs right to left.
                        float slope = (float) (endY - startY) / (endX - startX);
                        float mult = (startX >= endX) ? -1 : 1;
                        int newStartX = (int) (startX - resizeController.guideSnapDistance * mult);
                        endX = (int) (endX + resizeController.guideSnapDistance * mult);
                        float baseY = startY;
                        endY = (int) ((endX - startX) * slope + baseY);
                        startY = (int) ((newStartX - startX) * slope + baseY);
                        startX = newStartX;
                        break;
                    }
                    default:
                        break;
                }

                // Remember how far the guide reaches beyond the view, so the clip can be expanded.
                resizeController.offsetX = Math.min(0, Math.min(startX, endX));
                // Zero or negative: how far the guide reaches left of or above the view, e.g. -10.
                // dispatchDraw insets the clip by this amount, which widens it.
                resizeController.offsetY = Math.min(0, Math.min(startY, endY));
                // Initialize the path to draw and translate into position.
                resizeController.guidePath = new Path();
                // The path is in view-local coordinates and is drawn as one straight segment.
                resizeController.guidePath.moveTo(startX, startY);
                resizeController.guidePath.lineTo(endX, endY);
            } else {
                // Without both end points the guide is torn down, so no stale path stays visible.
                resizeController.reset();
            }

            // Trigger a redraw.
            resizeController.view.invalidate();
        }
    }

    // Draws handles for resizing, and guides the render area to whatever the current action is.
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the guide, border, handles and guide points always appear
        // above the annotation content.
        super.dispatchDraw(canvas);

        // Draw the guide on top, if any.
        // We apply a clip so that everything is limited to the box handles.
        ResizeGuide guide = resizeController;
        // A null guidePath means no snap is active.
        if (guide.guidePath != null) {
            // save and restore confine the widened clip to drawing the guide.
            canvas.save();
            // Copy initial bounds from current clip.
            canvas.getClipBounds(guide.bounds);
            // Expand bounds for the connection handles.
            guide.bounds.inset(guide.offsetX, guide.offsetY);
            // REPLACE swaps the current clip for the widened bounds, so guide ends outside the
            // view's clip stay visible.
            canvas.clipRect(guide.bounds, Region.Op.REPLACE);
            // Draw the path stored in our guide.
            canvas.drawPath(guide.guidePath, guide.paint);
            // Restore the canvas.
            canvas.restore();
        }

        // For example, a 300x200 canvas with handleRadius 10 gives min(280, 180) / 4 = 45 for
        // handleSize, then capped at 28dp.
        final int pWidth = canvas.getWidth();
        final int pHeight = canvas.getHeight();

        // Calculate the correct handle size for this annotation. We want 1/4th of any dimension and limit it by 28dp.
        handleSize = Math.min(Math.min((pWidth - handleRadius * 2), pHeight - 2 * handleRadius) / 4, ViewUtils.dpToPx(getContext(), 28));

        // Draw the border if it is enabled and editing is allowed.
        if (showBoundingBox && editingEnabled) {
            // The border runs between the corner handle centres, so it sits handleRadius inside
            // the view edges and passes through every handle.
            final Point topLeft = handlePoints.get(ResizeHandle.TOP_LEFT);
            final Point bottomRight = handlePoints.get(ResizeHandle.BOTTOM_RIGHT);
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, borderPaint);
        }

        // Draw resize handles only when we can resize annotation.
        if (canShowHandles()) {
            // Corner handles are always drawn when handles are allowed; mid handles also need
            // their layout flags.
            drawHandle(canvas, ResizeHandle.TOP_LEFT);
            drawHandle(canvas, ResizeHandle.TOP_RIGHT);
            drawHandle(canvas, ResizeHandle.BOTTOM_LEFT);
            drawHandle(canvas, ResizeHandle.BOTTOM_RIGHT);
            if (hasHorizontalMidHandles) {
                drawHandle(canvas, ResizeHandle.TOP_CENTER);
                drawHandle(canvas, ResizeHandle.BOTTOM_CENTER);
            }
            if (hasVerticalMidHandles) {
                drawHandle(canvas, ResizeHandle.CENTER_LEFT);
                drawHandle(canvas, ResizeHandle.CENTER_RIGHT);
            }
        }

        // For editable selections of one annotation with guide points we draw, well, guide points.
        if (canDrawGuides()) {
            // Guide points use the positions from the last layout, plus any offsets moveSelection
            // applied since.
            for (PointF point : guidePoints) {
                // With a border the guide paint is used, otherwise the handle paint.
                canvas.drawCircle(point.x, point.y, handleRadius, showBoundingBox ? guidePaint : handlePaint);
            }
        }
    }

    /**
     * Draws the handle with a given position.
     */
    private void drawHandle(Canvas canvas, ResizeHandle position) {
        // Uses the Point last written by onLayout for this position.
        Point point = handlePoints.get(position);
        canvas.drawCircle(point.x, point.y, handleRadius, handlePaint);
    }

    /**
     * Makes the single selected annotation view active inside of the selection view.
     * When the annotation is active, it can be edited (e.g. text on stamps).
     *
     * @return The active state.
     */
    public final boolean activate() {
        // Only a single selected child can become active, and only while editing is allowed and
        // its contents are not locked. A repeated call while active just returns true. Being
        // active hides the handles and guide points and lets touches through.
        if (getChildCount() == 1 && editingEnabled && !active && !selectionLockedContents) {
            AnnotationView annotationView = (AnnotationView) getChildAt(0);
            if (annotationView.isSelected()) {
                active = true;
                invalidate();
            }
        }
        return active;
    }

    /**
     * Deactivates any active subviews (like stamps).
     */
    public final void deactivate() {
        // reset is only called when there is exactly one child; with any other count only the flag
        // is cleared.
        if (active) {
            if (getChildCount() == 1) {
                AnnotationView annotationView = (AnnotationView) getChildAt(0);
                // Reset the annotation view's active state.
                annotationView.reset();
            }

            active = false;
            invalidate();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are only handled while a single view is active.
        if (!active || getParent() == null || getChildCount() != 1) {
            // Returning false leaves the event unhandled here while inactive, detached or not
            // showing a single view.
            return false;
        }

        // Make sure that parent doesn't intercept touch, since we want the annotation to always win.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            // Requested on ACTION_DOWN so that the parent leaves the rest of the gesture to this
            // view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Dispatch touches to the sub-views.
        float diffLeft = -getLeft();
        // The event is shifted by this view's position before normal dispatch. For example, a
        // touch at 150,80 with this view at 130,60 reaches the children at 20,20.
        float diffTop = -getTop();
        ev.offsetLocation(diffLeft, diffTop);
        boolean result = super.dispatchTouchEvent(ev);
        // The shift is undone afterwards, so the caller's event object is left as it was.
        ev.offsetLocation(-diffLeft, -diffTop);
        return result;
    }

    /**
     * Used by onLayout through resizeController.view to find the guide end points; every enum
     * value has a Point, so the result is non-null for any handle.
     */
    @Nullable
    private Point getHandlePoint(@NonNull ResizeHandle position) {
        //noinspection ConstantConditions
        return handlePoints.get(position);
    }

    // AnnotationSelectionController

    @Override
    public final void setResizeEnabled(boolean resizeEnabled) {
        // The setters below return early when nothing changes and otherwise invalidate, so the
        // next draw reflects the new flag.
        if (this.resizeEnabled == resizeEnabled) {
            return;
        }

        this.resizeEnabled = resizeEnabled;
        invalidate();
    }

    @Override
    public final boolean isResizeEnabled() {
        return resizeEnabled;
    }

    @Override
    public final void setResizeGuidesEnabled(boolean resizeGuidesEnabled) {
        if (this.resizeGuidesEnabled == resizeGuidesEnabled) {
            return;
        }

        this.resizeGuidesEnabled = resizeGuidesEnabled;
        invalidate();
    }

    @Override
    public final boolean isResizeGuidesEnabled() {
        return resizeGuidesEnabled;
    }

    @Override
    public final void setKeepAspectRatioEnabled(boolean keepAspectRatioEnabled) {
        // The override starts as null, so the first call always applies, even when it matches the
        // derived value.
        if (this.keepAspectRatioEnabled != null && this.keepAspectRatioEnabled == keepAspectRatioEnabled) {
            return;
        }

        this.keepAspectRatioEnabled = keepAspectRatioEnabled;
        updateFlags(); // Update flags to consider keepAspectRatioEnabled.
        requestLayout(); // Add/remove resize handles.
    }

    @Override
    public final Boolean isKeepAspectRatioEnabled() {
        // Returns null until an override is set, meaning the ratio is derived from the annotation
        // types.
        return keepAspectRatioEnabled;
    }

    @Override
    public final void setDraggingEnabled(boolean draggingEnabled) {
        // Stored for the controller interface; changing it triggers a redraw.
        if (this.draggingEnabled == draggingEnabled) {
            return;
        }

        this.draggingEnabled = draggingEnabled;
        invalidate();
    }

    @Override
    public final boolean isDraggingEnabled() {
        return draggingEnabled;
    }

    public final void setSelectionLocked(boolean lock) {
        // Locking makes moveSelection bank offsets instead of applying them and hides the handles
        // and guide points.
        if (selectionLocked == lock) {
            return;
        }

        this.selectionLocked = lock;
        invalidate();
    }

    public final void setSelectionLockedContents(boolean lock) {
        // Blocks activate and hides guide points, but moving and resizing remain possible.
        if (selectionLockedContents == lock) {
            return;
        }

        this.selectionLockedContents = lock;
        invalidate();
    }

    public final void setEditingEnabled(boolean editingEnabled) {
        // When off, moveSelection banks offsets, and the border, handles and guide points are
        // hidden.
        if (this.editingEnabled == editingEnabled) {
            return;
        }

        this.editingEnabled = editingEnabled;
        invalidate();
    }

    private void setShowBoundingBox(boolean showBoundingBox) {
        // Private; changed only by updateBounds for line annotations and by applyConfiguration
        // through the field.
        if (this.showBoundingBox == showBoundingBox) {
            return;
        }

        this.showBoundingBox = showBoundingBox;
        invalidate();
    }

    @VisibleForTesting
    public final boolean canShowHandles() {
        // All five conditions must hold. For example, a multi-selection has resizable false and
        // never shows handles.
        return editingEnabled && !selectionLocked && !active && resizable && resizeEnabled;
    }

    public final boolean canDrawGuides() {
        // Unlike handles, guide points ignore resizable and resizeEnabled but need exactly one
        // child and unlocked contents.
        return editingEnabled && !selectionLocked && !selectionLockedContents && !active && getChildCount() == 1;
    }

    /**
     * A handler reference that won't cause memory leaks since it has no implicit reference to the owner.
     */
    static final class WeakHandler extends Handler {
        /**
         * The only message code handled here; any other code goes to the base Handler.
         */
        private static final int WHAT_REFRESH_ANNOTATIONS = 1;

        @NonNull
        private final WeakReference<AnnotationSelectionView> viewRef;

        public WeakHandler(@NonNull AnnotationSelectionView selectionView) {
            // Bound to the main looper, so refreshAnnotations runs on the UI thread whichever
            // thread posts the message.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<AnnotationSelectionView>(selectionView);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what != WHAT_REFRESH_ANNOTATIONS) {
                super.handleMessage(msg);
            } else {
                final AnnotationSelectionView view = viewRef.get();
                // If the view has already been collected, the message is dropped silently.
                if (view != null) {
                    view.refreshAnnotations();
                }
            }
        }
    }

    /**
     * Handle position within the selected annotation bounds.
     */
    @VisibleForTesting
    public enum ResizeHandle {
        /**
         * Each constant has one Point in handlePoints. The CENTER pair sits on the vertical sides
         * and TOP_CENTER and BOTTOM_CENTER on the horizontal ones.
         */
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT,
    }

    /**
     * Carries one drag gesture across moveSelection calls: fixed mode fields plus carry-over
     * offsets that moveSelection updates. Reuse one instance for the whole gesture so the withheld
     * and banked movement is not lost.
     */
    public static final class DragParams {

        /**
         * A true lock keeps that edge fixed during a resize; with all four false, moveSelection
         * treats the step as a move of the whole selection.
         */
        final boolean lockTop;
        final boolean lockRight;
        final boolean lockLeft;
        final boolean lockBottom;

        /**
         * -1 for moves and resizes; otherwise the index of the annotation point to move.
         */
        final int index;
        /**
         * Needed, together with dragRect, for guide snapping; null disables snapping.
         */
        @Nullable
        final ResizeHandle handle;

        /**
         * Selection rect at the start of the drag, set by the caller; the corner snap measures the
         * diagonal from it.
         */
        public
        @Nullable
        RectF dragRect;

        /**
         * Movement withheld by clamping or snapping in the guide path, added to the next step.
         */
        float offsetX = 0;
        float offsetY = 0;

        /**
         * Movement banked while changes were disabled, consumed and reset to zero on the next
         * enabled step.
         */
        float deltaX = 0;
        float deltaY = 0;

        private DragParams(@Nullable ResizeHandle handle, int index, boolean lockTop, boolean lockRight, boolean lockLeft, boolean lockBottom) {
            this.handle = handle;
            this.index = index;
            this.lockTop = lockTop;
            this.lockRight = lockRight;
            this.lockLeft = lockLeft;
            this.lockBottom = lockBottom;
        }

        /**
         * Default.
         */
        public DragParams() {
            // A plain move: no handle, no point index and no locked edges.
            this(null, -1, false, false, false, false);
        }

        /**
         * Resize parameter list.
         */
        public DragParams(@Nullable ResizeHandle handle, boolean lockTop, boolean lockRight, boolean lockLeft, boolean lockBottom) {
            // A resize from the given handle with the given edges held fixed; the point index is
            // -1.
            this(handle, -1, lockTop, lockRight, lockLeft, lockBottom);
        }

        /**
         * Individual point change (index).
         */
        public DragParams(int index) {
            // Moves a single point of the single selected annotation; no handle and no locks.
            this(null, index, false, false, false, false);
        }
    }

}
