package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Iterator;
import java.util.List;

public final class TextMarkupHelper {

    /**
     * Searches the document for a text markup annotation of a provided kind (with annotation type
     * and color set) which is touching any of the selected text annotation rects.
     *
     * @param document The document to perform search on.
     * @param page The index of the page to find existing annotation on.
     * @param annotationType Annotation type to search for.
     * @param annotationColor Annotation color to search for.
     * @param selectedTextRects Selected text PDF rects to search for intersecting annotations.
     */
    @Nullable
    public static TextMarkupAnnotation findTextMarkup(@NonNull PdfDocument document, @IntRange(from = 0) int page,
                                                      @NonNull final AnnotationType annotationType,
                                                      @ColorInt final int annotationColor,
                                                      @NonNull final List<RectF> selectedTextRects) {

        // Blocks the calling thread until the page's annotations are loaded and scanned.
        return document.getAnnotationProvider().getAnnotationsAsync(page).flatMap(new Function<List<Annotation>,
                ObservableSource<Annotation>>() {
            @Override
            public ObservableSource<Annotation> apply(List<Annotation> annotations) throws Exception {
                return Observable.fromIterable(annotations);
            }
        }).filter(new Predicate<Annotation>() {
            @Override
            public boolean test(Annotation annotation) throws Exception {
                // Type is checked before the cast, so only matching text markup annotations are
                // cast; the color must match exactly.
                if (annotation.getType() == annotationType && ((TextMarkupAnnotation)annotation).getColor() == annotationColor) {
                    final RectF annotationBoundingBox = annotation.getBoundingBox();
                    // Sorting makes left at most right and top at most bottom; intersects would
                    // report no overlap for inverted PDF rects, where top is above bottom.
                    annotationBoundingBox.sort();

                    final RectF intersection = new RectF();
                    for (RectF selectedTextRect : selectedTextRects) {
                        // The selected rect is copied into a scratch rect before sorting so the
                        // caller's list is left unchanged.
                        intersection.set(selectedTextRect);
                        intersection.sort();

                        if (RectF.intersects(intersection, annotationBoundingBox)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }).cast(TextMarkupAnnotation.class).blockingFirst(null);
    }

    /**
     * This method merges new text markup annotation rects to existing text markup annotation,
     * so that the intersecting rects are merged and only distinct rects are added.
     *
     * @param existingAnnotation The text markup annotation to merge the new rects to.
     * @param newRects The new rects which needs to be merged into existing text markup annotation,
     *                 this list is modified to drop all rects which were merged into existing rects.
     */
    public static void mergeRects(@NonNull TextMarkupAnnotation existingAnnotation, @NonNull List<RectF> newRects) {
        // The rects are changed in place and then set back, so the annotation receives the merged
        // list.
        List<RectF> existingRects = existingAnnotation.getRects();

        RectF bufferRect = new RectF();
        for (RectF otherRect : existingRects) {
            // Existing rects are sorted in place, both for the intersects test and before being
            // unioned.
            otherRect.sort();

            Iterator<RectF> iterator = newRects.iterator();
            while (iterator.hasNext()) {
                bufferRect.set(iterator.next());
                bufferRect.sort();

                // A new rect is folded into the first existing rect it touches and removed, so it
                // is never added twice; a rect touching none is appended unchanged.
                if (RectF.intersects(otherRect, bufferRect)) {
                    // Merge the intersecting rect into the existing one.
                    otherRect.union(bufferRect);
                    iterator.remove();
                }
            }
        }

        // Whatever remains in newRects touched no existing rect and is appended as a separate
        // rect.
        existingRects.addAll(newRects);
        existingAnnotation.setRects(existingRects);
    }
}
