package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of one page. The engine draws them into the page bitmap, except notes, which the
 * page render leaves out and this draws as their icons; a changed annotation renders the page
 * again. Taps and long presses on an annotation are told to the page view through the listeners.
 */
public final class AnnotationController extends PdfPageView.PageDrawableProvider {

    /** Told of a tap on an annotation. */
    public interface SourceListener {
        boolean onAnnotationTouch(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF pdfPoint);
    }

    /** Told of a long press on an annotation. */
    public interface DispatchListener {
        boolean onAnnotationTouch(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF pdfPoint);
    }

    @NonNull private final SourceListener sourceListener;
    @NonNull private final DispatchListener dispatchListener;

    /**
     * Receives the page's gestures before the page itself. A tap on an annotation goes to the
     * source listener, and on to the page's own tap receiver (which skips it once); a long press on
     * an annotation goes to the dispatch listener.
     */
    @NonNull public final GestureListener gestureReceiver = new GestureDispatcher() {
        @Override
        public boolean onTapUp(MotionEvent e) {
            // The hit test and the listener both work in PDF coordinates.
            final PointF pdfPoint = toPdf(e);
            final Annotation annotation = annotationAt(pdfPoint);
            if (annotation != null) {
                sourceListener.onAnnotationTouch(annotation, e, pdfPoint);
            }
            // Returning false lets the tap go on to the page's own receiver even when an
            // annotation was hit.
            return false;
        }

        @Override
        public boolean onLongPressUp(MotionEvent e) {
            final PointF pdfPoint = toPdf(e);
            final Annotation annotation = annotationAt(pdfPoint);
            // The long press is consumed only when an annotation was hit and the listener handled
            // it.
            return annotation != null && dispatchListener.onAnnotationTouch(annotation, e, pdfPoint);
        }
    };

    public AnnotationController(@NonNull PdfPageView pageView, @NonNull PdfConfiguration configuration, @NonNull PageLayout.State pageState,
                                @NonNull EventBus eventBus, @NonNull SourceListener sourceListener, @NonNull DispatchListener dispatchListener) {
        super(pageView, pageState);
        this.sourceListener = sourceListener;
        this.dispatchListener = dispatchListener;
    }

    @NonNull
    private PointF toPdf(@NonNull MotionEvent e) {
        final PointF point = new PointF(e.getX(), e.getY());
        // The matrix maps PDF to view coordinates, so its inverse takes the touch from view to PDF
        // coordinates.
        MatrixUtils.inverseTransformPoint(point, pageView.getPDFToPageViewTransformation());
        return point;
    }

    /** The topmost shown annotation of the page whose bounding box holds the point (PDF coordinates). */
    @Nullable
    private Annotation annotationAt(@NonNull PointF point) {
        final List<Annotation> annotations = shownAnnotations();
        // Searched from the end, so an annotation later in the list wins over one it overlaps.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            final RectF box = annotations.get(i).getBoundingBox();
            // In PDF coordinates y grows upward, so bottom lies below top: a box with bottom 650
            // and top 700 holds y 680. Points on the edges count as inside.
            if (point.x >= box.left && point.x <= box.right && point.y >= box.bottom && point.y <= box.top) {
                return annotations.get(i);
            }
        }
        return null;
    }

    /** The page's annotations that are visible and not of a type the configuration leaves out. */
    @NonNull
    private List<Annotation> shownAnnotations() {
        // Copied, so the removals below leave the provider's list alone.
        final List<Annotation> annotations = new ArrayList<>(pageState.document.getAnnotationProvider().getAnnotations(pageIndex));
        // Runs backwards, so a removal does not shift the entries still to be checked.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            final Annotation annotation = annotations.get(i);
            if (!AnnotationUtils.isVisible(annotation) || pageView.getExcludedAnnotationTypes().contains(annotation.getType())) {
                annotations.remove(i);
            }
        }
        return annotations;
    }

    /** Draws the notes of the page as their icons, in their colour, over their bounding boxes. */
    public void draw(@NonNull Canvas canvas) {
        final Matrix matrix = pageView.getPDFToPageViewTransformation();
        for (Annotation annotation : shownAnnotations()) {
            // Only notes are drawn here, and a note being edited is left out.
            if (annotation.getType() != AnnotationType.NOTE || pageState.editedAnnotations.contains(annotation)) {
                continue;
            }
            Drawable icon = ContextCompat.getDrawable(pageView.getContext(),
                    AnnotationUtils.getNoteIconResource(((NoteAnnotation) annotation).getIconName()));
            if (icon == null) {
                continue;
            }
            // A note without a colour keeps the icon's own.
            if (annotation.getColor() != 0) {
                // The tint follows the page's grayscale and invert settings.
                icon = ViewUtils.tintDrawable(icon, GraphicsUtils.adjustColor(annotation.getColor(), toGrayscale, invertColors));
            }
            final RectF box = annotation.getBoundingBox();
            // Maps the box to view coordinates; the icon bounds are then cut to whole pixels.
            MatrixUtils.transformRect(box, matrix);
            icon.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
            icon.draw(canvas);
        }
    }

    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Emitting the page index asks for this page to be rendered again.
        pageView.pageChangeSubject.subject.onNext(pageIndex);
    }

    /**
     * There is nothing to release.
     */
    @Override
    public void onRelease() {
    }
}
