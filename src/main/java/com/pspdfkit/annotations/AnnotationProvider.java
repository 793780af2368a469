package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * The annotations of a document's pages. Each page's annotations are read from the engine once
 * and then kept, so that the same annotation is always the same object; added and removed
 * annotations go to the engine at once, and listeners are told of each change.
 */
public final class AnnotationProvider {

    /** Told when an annotation was added to a page, changed or removed. */
    public interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);
    }

    /** Priority of the annotation work on the document's threads. */
    private static final int PRIORITY = 5;

    @NonNull final InternalDocument document;
    @NonNull private final NativeAnnotationManager nativeAnnotationManager;
    @NonNull private final NativeResourceManager nativeResourceManager = new NativeResourceManager();
    /**
     * Page index to that page's annotations. Filled lazily by annotationsOf and guarded by this
     * object's lock, so one annotation keeps one Java object.
     */
    @NonNull private final SparseArray<List<Annotation>> annotations = new SparseArray<>();
    /**
     * Copy-on-write because listeners are called outside the lock; one may add or remove listeners
     * while a notification is running.
     */
    @NonNull private final List<OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    public AnnotationProvider(@NonNull InternalDocument document) {
        this.document = document;
        this.nativeAnnotationManager = document.nativeDocument.getAnnotationManager();
    }

    @NonNull
    private synchronized List<Annotation> annotationsOf(@IntRange(from = 0) int pageIndex) {
        List<Annotation> pageAnnotations = annotations.get(pageIndex);
        if (pageAnnotations == null) {
            pageAnnotations = new ArrayList<>();
            for (NativeAnnotation nativeAnnotation : nativeAnnotationManager.getAnnotations(pageIndex)) {
                Annotation annotation =
                    NativeConverters.nativeAnnotationToAnnotation(nativeAnnotation, nativeAnnotationManager, nativeResourceManager);
                // Engine annotations the converter returns null for are left out, and the cached
                // list keeps them out for as long as the page stays cached.
                if (annotation != null) {
                    // removeAnnotationFromPage acts only on annotations whose provider is this
                    // one.
                    annotation.provider = this;
                    pageAnnotations.add(annotation);
                }
            }
            annotations.put(pageIndex, pageAnnotations);
        }
        return pageAnnotations;
    }

    /** The annotations of the page, in their drawing order. */
    @NonNull
    public synchronized List<Annotation> getAnnotations(@IntRange(from = 0) int pageIndex) {
        // A copy, so the caller never sees later adds or removes and can't change the cache.
        return Collections.unmodifiableList(new ArrayList<>(annotationsOf(pageIndex)));
    }

    /** {@link #getAnnotations(int)} off the main thread. */
    @NonNull
    public Observable<List<Annotation>> getAnnotationsAsync(@IntRange(from = 0) final int pageIndex) {
        return Observable.fromCallable(new Callable<List<Annotation>>() {
            @Override
            public List<Annotation> call() {
                return getAnnotations(pageIndex);
            }
        }).subscribeOn(document.getRenderScheduler(PRIORITY));
    }

    /** The annotation of the page with the object number, or null. */
    @Nullable
    public synchronized Annotation getAnnotation(@IntRange(from = 0) int pageIndex, int objectNumber) {
        // Linear search; if two annotations share an object number, the first in drawing order
        // wins.
        for (Annotation annotation : annotationsOf(pageIndex)) {
            if (annotation.getObjectNumber() == objectNumber) {
                return annotation;
            }
        }
        return null;
    }

    /** The annotation of the page with the object number; empty when there is none. */
    @NonNull
    public Maybe<Annotation> getAnnotationAsync(@IntRange(from = 0) final int pageIndex, final int objectNumber) {
        // Maybe.fromCallable completes empty when the callable returns null, so a missing
        // annotation is not an error.
        return Maybe.fromCallable(new Callable<Annotation>() {
            @Override
            public Annotation call() {
                return getAnnotation(pageIndex, objectNumber);
            }
        }).subscribeOn(document.getRenderScheduler(PRIORITY));
    }

    /**
     * Adds the annotation to its page: the engine makes its annotation and receives the
     * annotation's properties. If they can't be written, the engine's annotation is taken off the
     * page again.
     */
    public void addAnnotationToPage(@NonNull Annotation annotation) {
        // Checked before anything is created in the engine, so a repeated add leaves the page as
        // it was.
        if (annotation.isAttached()) {
            throw new IllegalStateException("The annotation is already on page " + annotation.getPageIndex() + ".");
        }
        synchronized (this) {
            NativeAnnotation nativeAnnotation;
            try {
                nativeAnnotation = nativeAnnotationManager.createAnnotation(annotation.getPageIndex(),
                    NativeConverters.annotationTypeToNativeAnnotationType(annotation.getType()));
            } catch (IOException e) {
                throw new IllegalStateException("Could not add the annotation to page " + annotation.getPageIndex() + ".", e);
            }
            // Both fields are set before the properties are written, and both are reset if writing
            // fails, so the annotation can be added again.
            annotation.nativeAnnotation = nativeAnnotation;
            annotation.provider = this;
            try {
                annotation.properties.applyToAnnotation(this, nativeAnnotation);
            } catch (RuntimeException e) {
                annotation.nativeAnnotation = null;
                annotation.provider = null;
                // The engine's annotation has to go, or the page keeps an annotation with no Java
                // object in the cache.
                removeNativeAnnotation(nativeAnnotation);
                throw e;
            }
            // The annotation is cached only after its properties were written, so the cache never
            // holds a half-made annotation.
            annotationsOf(annotation.getPageIndex()).add(annotation);
        }
        // Listeners run after the lock is released, so a slow listener doesn't hold up other
        // threads using this provider.
        for (OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationCreated(annotation);
        }
    }

    @NonNull
    public Completable addAnnotationToPageAsync(@NonNull final Annotation annotation) {
        // Runs on the document's render scheduler; an IllegalStateException from the add ends up
        // in onError.
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                addAnnotationToPage(annotation);
            }
        }).subscribeOn(document.getRenderScheduler(PRIORITY));
    }

    private void removeNativeAnnotation(@NonNull NativeAnnotation nativeAnnotation) {
        // The engine's IOException becomes an unchecked IllegalStateException.
        try {
            nativeAnnotationManager.removeAnnotation(nativeAnnotation);
        } catch (IOException e) {
            throw new IllegalStateException("Could not remove the annotation from its page.", e);
        }
    }

    /**
     * Takes the annotation off its page, which the annotation editing licence must allow, as for
     * adding; an annotation on no page is left as it is.
     */
    public void removeAnnotationFromPage(@NonNull Annotation annotation) {
        synchronized (this) {
            // An annotation on no page, or attached to another provider, is a no-op: no licence
            // check and no notification.
            if (!annotation.isAttached() || annotation.provider != this) {
                return;
            }
            // The licence is checked before the engine is touched, so a refusal changes nothing.
            if (!ServiceLocator.getInstance().canEditAnnotations()) {
                throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
            }
            // Removed in the engine first. If that throws, the cache and the annotation's fields
            // stay as they were.
            removeNativeAnnotation(annotation.nativeAnnotation);
            annotationsOf(annotation.getPageIndex()).remove(annotation);
            annotation.nativeAnnotation = null;
            annotation.provider = null;
        }
        for (OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationRemoved(annotation);
        }
    }

    @NonNull
    public Completable removeAnnotationFromPageAsync(@NonNull final Annotation annotation) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                removeAnnotationFromPage(annotation);
            }
        }).subscribeOn(document.getRenderScheduler(PRIORITY));
    }

    /** Tells the listeners that the annotation changed. */
    void notifyAnnotationUpdated(@NonNull Annotation annotation) {
        for (OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    public void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        // Adding a listener that is already registered does nothing, so it is never called twice
        // for one change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Has the engine render the annotation's appearance, scaled to {@code width} x {@code height},
     * into the bitmap from ({@code left}, {@code top}) on.
     */
    public boolean renderAnnotation(@NonNull NativeAnnotation nativeAnnotation, @NonNull Bitmap bitmap, int left, int top, int width,
                                    int height) {
        nativeAnnotationManager.renderAnnotation(nativeAnnotation, bitmap, left, top, width, height);
        return true;
    }

    /**
     * Writes properties (a FlatBuffer of the changed ones) to the engine's annotation.
     *
     * @return the annotation's bounding box as the engine has it afterwards.
     */
    @Nullable
    public RectF setProperties(@NonNull NativeAnnotation nativeAnnotation, @NonNull byte[] properties) {
        try {
            // May be null, so callers must not rely on getting a box back.
            return nativeAnnotationManager.setProperties(nativeAnnotation, properties);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the annotation's properties.", e);
        }
    }
}
