package com.pspdfkit.framework;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.framework.AnnotationSelectionView.ResizeHandle;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edits the annotations of one page (selection and changes). A page layout holds one.
 * <p>
 * Selected annotations are shown by their own views in an {@link AnnotationSelectionView} over the
 * page, which the finger moves and resizes by its handles; ending the selection saves their
 * changes to the document. The document's selection is one at a time, and the annotation editing
 * controller of the document view (see {@link AnnotationEditingControllerImpl}) follows it.
 */
public final class PageEditor {
    @NonNull private final PageLayout pageLayout;
    @NonNull private final List<AnnotationView> annotationViews = new ArrayList<>();
    /**
     * Non-null exactly while this page has a selection; each entry point checks it first.
     */
    @Nullable private AnnotationSelectionView selectionView;
    /** The drag of the selection from its touch down to its touch up. */
    @Nullable private AnnotationSelectionView.DragParams drag;
    /**
     * The previous touch position in page layout coordinates, so each move applies only the change
     * since the last event.
     */
    @NonNull private final PointF lastTouch = new PointF();

    public PageEditor(@NonNull PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    /** The views of the selected annotations. */
    @NonNull
    public List<AnnotationView> getAnnotationViews() {
        // A read-only view of the live list, which changes as the selection changes.
        return Collections.unmodifiableList(annotationViews);
    }

    public void selectAnnotations(@NonNull Annotation... annotations) {
        selectAnnotations(false, annotations);
    }

    /**
     * Selects the annotations of this page, those that the annotation manager's listeners let be
     * selected, ending any other selection of the document; the editing controller enters (or
     * changes) its editing mode with the first. {@code annotationCreated} tells the listeners that
     * the annotations were just made.
     */
    public void selectAnnotations(boolean annotationCreated, @NonNull Annotation... annotations) {
        final AnnotationEditingControllerImpl controller = pageLayout.getParentView().getAnnotationEditingController();
        // Without an editing controller nothing is selected.
        if (controller == null) {
            return;
        }
        final Annotation selected = controller.getCurrentlySelectedAnnotation();
        // The document keeps one selection, so a selection on another page is ended and saved
        // there, keeping editing mode.
        if (selected != null && selected.getPageIndex() != pageLayout.getState().pageIndex) {
            final PageLayout page = pageLayout.getParentView().getPageLayout(selected.getPageIndex());
            if (page != null && page.getPageEditor() != null) {
                page.getPageEditor().deselectAnnotations(true, true, true);
            }
        }
        // This page's own selection is ended too, leaving the view list empty for the new one.
        deselectAnnotations(true, true, true);

        final AnnotationManagerImpl manager = controller.getFragment().getAnnotationManager();
        final AnnotationSelectionView selection = new AnnotationSelectionView(pageLayout, pageLayout.getPdfConfiguration());
        final List<AnnotationView> views = new ArrayList<>();
        for (Annotation annotation : annotations) {
            // Annotations of other pages are skipped, and any listener may refuse an annotation.
            if (annotation.getPageIndex() == pageLayout.getState().pageIndex
                    && manager.dispatchPrepareAnnotationSelection(selection, annotation, annotationCreated)) {
                views.add(createAnnotationView(annotation));
            }
        }
        // When nothing could be selected, the controller's selection is cleared and no view is
        // added.
        if (views.isEmpty()) {
            if (controller.getCurrentlySelectedAnnotation() != null) {
                controller.setCurrentlySelectedAnnotation(null);
            }
            return;
        }

        selection.setSelectedViews(views.toArray(new AnnotationView[views.size()]));
        // The first annotation decides whether the whole selection is editable or locked.
        final Annotation first = views.get(0).getAnnotation();
        selection.setEditingEnabled(AnnotationUtils.isEditable(first));
        selection.setSelectionLocked(first.hasFlag(AnnotationFlags.LOCKED));
        selection.setSelectionLockedContents(first.hasFlag(AnnotationFlags.LOCKEDCONTENTS));
        pageLayout.addView(selection);
        selectionView = selection;
        annotationViews.addAll(views);
        for (AnnotationView view : views) {
            view.getView().setSelected(true);
            // Marked as edited so the page render leaves these annotations out while their views
            // show them.
            pageLayout.getState().addEditedAnnotation(view.getAnnotation());
        }
        // A view that edits its annotation in place (free text) takes the touches of the selection.
        if (views.size() == 1 && views.get(0).onSelected()) {
            selection.activate();
        }
        pageLayout.getPageView().invalidate();
        // The page is rendered without the selected annotations, which their views show.
        pageLayout.refreshRendering(false);

        // The controller and the listeners are told last, once the views are shown.
        controller.setCurrentlySelectedAnnotation(first);
        for (AnnotationView view : views) {
            manager.dispatchAnnotationSelected(view.getAnnotation(), annotationCreated);
        }
    }

    /** Free text is edited in place in a text field; other annotations show their rendered appearance. */
    @NonNull
    private AnnotationView createAnnotationView(@NonNull Annotation annotation) {
        if (annotation instanceof FreeTextAnnotation) {
            final FreeTextAnnotationView view = new FreeTextAnnotationView(pageLayout.getContext(), pageLayout.getPdfConfiguration(), null);
            // Laid out by the annotation's bounding box in page coordinates.
            view.setLayoutParams(new PageLayoutGroup.PageLayoutParams(annotation.getBoundingBox(), PageLayoutGroup.PageLayoutParams.LayoutMode.FIT));
            view.setAnnotation((FreeTextAnnotation) annotation);
            return view;
        }
        final AnnotationImageView view = new AnnotationImageView(pageLayout.getContext(), pageLayout.getPdfConfiguration());
        view.setAnnotation(annotation);
        return view;
    }

    /**
     * Ends the selection of this page: the views let go of their annotations (writing what they
     * edited) and the deselected listeners are told ({@code reselected} when another selection
     * follows). Unless {@code keepEditingMode}, the editing controller leaves its editing mode; with
     * {@code save}, the changes are saved to the document, which the annotation editing licence
     * must allow.
     */
    public void deselectAnnotations(boolean reselected, boolean keepEditingMode, boolean save) {
        final AnnotationSelectionView selection = selectionView;
        // Without a selection this does nothing, so a second call has no effect.
        if (selection == null) {
            return;
        }
        // Cleared first so calls made while ending the selection (listeners, saves) find none and
        // do not end it again.
        selectionView = null;
        drag = null;
        // The bounds of the last move are written to the annotations.
        selection.refreshAnnotations();
        selection.deactivate();
        pageLayout.removeView(selection);
        final List<Annotation> annotations = new ArrayList<>();
        for (AnnotationView view : annotationViews) {
            view.release();
            annotations.add(view.getAnnotation());
            pageLayout.getState().removeEditedAnnotation(view.getAnnotation());
        }
        annotationViews.clear();
        pageLayout.getPageView().invalidate();
        // Rendered again, now including the annotations it had left out.
        pageLayout.refreshRendering(false);

        final AnnotationEditingControllerImpl controller = pageLayout.getParentView().getAnnotationEditingController();
        // The views are already removed; only the listeners, editing mode and save need the
        // controller.
        if (controller == null) {
            return;
        }
        for (Annotation annotation : annotations) {
            controller.getFragment().getAnnotationManager().dispatchAnnotationDeselected(annotation, reselected);
        }
        // Selecting on another page passes true here, so the controller keeps its mode between the
        // two selections.
        if (!keepEditingMode) {
            controller.setCurrentlySelectedAnnotation(null);
        }
        // Saving happens after the deselected listeners have been told.
        if (save) {
            for (Annotation annotation : annotations) {
                AnnotationUtils.saveAnnotationInFragment(controller.getFragment(), annotation);
            }
        }
    }

    /**
     * Takes a tap (in the coordinates of the page layout) before the page does while annotations are
     * selected: one beside the selection ends it, saving the changes.
     */
    public boolean consumeTap(@NonNull MotionEvent event) {
        final AnnotationSelectionView selection = selectionView;
        if (selection == null) {
            return false;
        }
        // The right and bottom edges are excluded, so a tap exactly on them counts as beside the
        // selection.
        if (event.getX() < selection.getLeft() || event.getX() >= selection.getRight()
                || event.getY() < selection.getTop() || event.getY() >= selection.getBottom()) {
            deselectAnnotations(false, false, true);
        }
        // Every tap during a selection is consumed, inside or outside, so the page does not act on
        // it as well.
        return true;
    }

    /**
     * Drags the selection (in the coordinates of the page layout): a touch down on a handle resizes
     * it, on a point of a line moves that point, elsewhere on it moves it. Returns whether the touch
     * belongs to such a drag.
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final AnnotationSelectionView selection = selectionView;
        if (selection == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles and points are searched in the selection's own coordinates.
                drag = dragAt(selection, event.getX() - selection.getLeft(), event.getY() - selection.getTop());
                lastTouch.set(event.getX(), event.getY());
                // A touch down that hits no handle, point or body starts no drag and is not
                // consumed.
                return drag != null;
            case MotionEvent.ACTION_MOVE:
                if (drag == null) {
                    return false;
                }
                // The move in PDF points; PDF y grows upward.
                final float scale = MatrixUtils.transformDistance(1, pageLayout.computeMatrix(null));
                // The y difference is reversed because screen y grows downward and PDF y upward.
                selection.moveSelection((event.getX() - lastTouch.x) / scale, (lastTouch.y - event.getY()) / scale, drag);
                lastTouch.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On up or cancel the annotations receive the bounds of the finished drag.
                final boolean dragged = drag != null;
                drag = null;
                if (dragged) {
                    selection.refreshAnnotations();
                }
                return dragged;
            default:
                // Other actions, such as extra pointers, are consumed only during a drag.
                return drag != null;
        }
    }

    @Nullable
    private AnnotationSelectionView.DragParams dragAt(@NonNull AnnotationSelectionView selection, float x, float y) {
        // A 16 dp touch radius around each handle and line point.
        final float reach = ViewUtils.dpToPx(pageLayout.getContext(), 16);
        if (selection.canShowHandles()) {
            for (ResizeHandle handle : ResizeHandle.values()) {
                // The side of a handle is read from its name: a TOP or BOTTOM prefix, a LEFT or
                // RIGHT suffix.
                final boolean top = handle.name().startsWith("TOP");
                final boolean bottom = handle.name().startsWith("BOTTOM");
                final boolean left = handle.name().endsWith("LEFT");
                final boolean right = handle.name().endsWith("RIGHT");
                // Handles in the middle of an edge count only when the selection shows that kind.
                if ((!left && !right && !selection.hasHorizontalMidHandles) || (!top && !bottom && !selection.hasVerticalMidHandles)) {
                    continue;
                }
                final Point point = selection.handlePoints.get(handle);
                // The first handle within reach, in enum order, wins.
                if (Math.hypot(point.x - x, point.y - y) <= reach) {
                    // The edges away from the handle stay where they are.
                    final AnnotationSelectionView.DragParams params =
                            new AnnotationSelectionView.DragParams(handle, !top, !right, !left, !bottom);
                    // A copy of the page rect at the start of the drag, so later changes to the
                    // selection do not move it.
                    params.dragRect = new RectF(selection.getLayoutParams().pageRect.getPageRect());
                    return params;
                }
            }
        }
        // Handles are tried first, then line points, then the body, so a point under a handle
        // resizes.
        for (int i = 0; i < selection.guidePoints.size(); i++) {
            if (Math.hypot(selection.guidePoints.get(i).x - x, selection.guidePoints.get(i).y - y) <= reach) {
                return new AnnotationSelectionView.DragParams(i);
            }
        }
        // A touch on the body starts a move only when dragging is enabled.
        if (x >= 0 && x < selection.getWidth() && y >= 0 && y < selection.getHeight() && selection.isDraggingEnabled()) {
            return new AnnotationSelectionView.DragParams();
        }
        return null;
    }

    /** Shows the annotation of the view again after its style changed. */
    public void updateAnnotationView(@NonNull AnnotationView annotationView) {
        annotationView.prepare();
        if (selectionView != null) {
            // The selection frame follows the annotation's new size.
            selectionView.updateBounds();
        }
    }
}
