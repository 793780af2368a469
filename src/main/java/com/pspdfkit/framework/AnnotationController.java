package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * The annotations of one page. The engine draws them into the page bitmap, so a changed
 * annotation renders the page again; touches on annotations are told to the page view through
 * the listeners.
 */
public final class AnnotationController extends PdfPageView.PageDrawableProvider {

    /** Told of a tap on an annotation. */
    public interface SourceListener {
        boolean onAnnotationTouch(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF viewPoint);
    }

    /** Told of a long press on an annotation. */
    public interface DispatchListener {
        boolean onAnnotationTouch(@NonNull Annotation annotation, @NonNull MotionEvent motionEvent, @NonNull PointF viewPoint);
    }

    /** Receives the page's gestures before the page itself; no annotation takes them here. */
    @NonNull public final GestureListener gestureReceiver = new GestureDispatcher() {
    };

    public AnnotationController(@NonNull PdfPageView pageView, @NonNull PdfConfiguration configuration, @NonNull PageLayout.State pageState,
                                @NonNull EventBus eventBus, @NonNull SourceListener sourceListener, @NonNull DispatchListener dispatchListener) {
        super(pageView, pageState);
    }

    public void draw(@NonNull Canvas canvas) {
    }

    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        pageView.pageChangeSubject.subject.onNext(pageIndex);
    }

    @Override
    public void onRelease() {
    }
}
