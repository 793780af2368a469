/*
 * Maps each annotation type to the provider of its defaults, in an EnumMap that the constructor
 * fills with built-in providers for 13 types. Some provider classes serve several types, and each
 * instance is told which type it serves. setAnnotationDefaultsProvider replaces an entry or adds
 * one for another type, and later lookups return the replacement. Lookups are typed by the
 * interface the caller asks for, not by the stored class.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The defaults providers of the annotation types. Each type starts with the library's own
 * provider; {@link #setAnnotationDefaultsProvider} replaces it.
 */
public final class AnnotationDefaultsManager {
    /**
     * EnumMap rejects a null type key with a NullPointerException.
     */
    @NonNull private final Map<AnnotationType, AnnotationDefaultsProvider> providers = new EnumMap<>(AnnotationType.class);

    public AnnotationDefaultsManager(@NonNull Context context) {
        providers.put(AnnotationType.INK, new InkAnnotationDefaultsProvider(context));
        providers.put(AnnotationType.SQUARE, new ShapeAnnotationDefaultsProvider(context, AnnotationType.SQUARE));
        providers.put(AnnotationType.CIRCLE, new ShapeAnnotationDefaultsProvider(context, AnnotationType.CIRCLE));
        providers.put(AnnotationType.POLYGON, new ShapeAnnotationDefaultsProvider(context, AnnotationType.POLYGON));
        providers.put(AnnotationType.LINE, new LineAnnotationDefaultsProvider(context, AnnotationType.LINE));
        providers.put(AnnotationType.POLYLINE, new LineAnnotationDefaultsProvider(context, AnnotationType.POLYLINE));
        providers.put(AnnotationType.FREETEXT, new FreeTextAnnotationDefaultsProvider(context));
        providers.put(AnnotationType.HIGHLIGHT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.HIGHLIGHT));
        providers.put(AnnotationType.UNDERLINE, new MarkupAnnotationDefaultsProvider(context, AnnotationType.UNDERLINE));
        providers.put(AnnotationType.STRIKEOUT, new MarkupAnnotationDefaultsProvider(context, AnnotationType.STRIKEOUT));
        providers.put(AnnotationType.SQUIGGLY, new MarkupAnnotationDefaultsProvider(context, AnnotationType.SQUIGGLY));
        providers.put(AnnotationType.NOTE, new NoteAnnotationDefaultsProvider(context));
        providers.put(AnnotationType.STAMP, new StampAnnotationDefaultsProvider(context));
    }

    public void setAnnotationDefaultsProvider(@NonNull AnnotationType type, @NonNull AnnotationDefaultsProvider provider) {
        providers.put(type, provider);
    }

    /** The provider of the type if it is one of {@code providerClass}, or null. */
    @Nullable
    public <T> T getAnnotationDefaultsProvider(@NonNull AnnotationType type, @NonNull Class<T> providerClass) {
        AnnotationDefaultsProvider provider = providers.get(type);
        // Returns null both for a type with no provider and for a provider that does not implement
        // providerClass, since isInstance(null) is false. For example, asking STAMP for
        // AnnotationDefaultsStampProvider returns its provider only if
        // StampAnnotationDefaultsProvider implements that interface.
        return providerClass.isInstance(provider) ? providerClass.cast(provider) : null;
    }
}
