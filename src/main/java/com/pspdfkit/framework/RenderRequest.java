package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a render of a page into a bitmap needs: the page, the bitmap (or its size, for a pooled
 * one), and the colours and filters to render with.
 */
public abstract class RenderRequest {
    @NonNull public final InternalDocument document;
    public final int pageIndex;
    /** The bitmap to render into; null to take one of bitmapWidth x bitmapHeight from the pool. */
    @Nullable public final Bitmap reusableBitmap;
    /**
     * Both are 0 when never set.
     */
    public final int bitmapWidth;
    public final int bitmapHeight;
    /**
     * Opaque white unless setBackgroundColor was called.
     */
    @ColorInt public final int paperColor;
    /**
     * Set by setTintColor, not by setFormHighlightColor.
     */
    @ColorInt public final int formHighlightColor;
    /**
     * No setter; it is set through the builder's public field and is otherwise 0 (fully
     * transparent).
     */
    @ColorInt public final int formRequiredFieldBorderColor;
    /**
     * Set by setFormHighlightColor; transparent when it was given null.
     */
    @ColorInt public final int formItemHighlightColor;
    public final boolean renderForms;
    public final boolean toGrayscale;
    public final boolean invertColors;
    /**
     * Stored as handed over, not copied.
     */
    @NonNull public final List<AnnotationType> excludedAnnotationTypes;
    /** Priority of the render on the document's render schedulers. */
    public final int priority;

    RenderRequest(@NonNull Builder<?> builder) {
        document = builder.document;
        pageIndex = builder.pageIndex;
        reusableBitmap = builder.bitmap;
        bitmapWidth = builder.width;
        bitmapHeight = builder.height;
        paperColor = builder.backgroundColor;
        formHighlightColor = builder.formHighlightColor;
        formRequiredFieldBorderColor = builder.formRequiredFieldBorderColor;
        formItemHighlightColor = builder.formItemHighlightColor;
        renderForms = builder.renderForms;
        toGrayscale = builder.toGrayscale;
        invertColors = builder.invertColors;
        excludedAnnotationTypes = builder.excludedAnnotationTypes;
        priority = builder.priority;
    }

    /**
     * Each setter returns this as B so that chained calls keep the subclass type, e.g. setWidth on
     * a region builder still allows setRegion.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        @NonNull final InternalDocument document;
        final int pageIndex;
        @Nullable Bitmap bitmap;
        int width;
        int height;
        /**
         * Matches the white that useDefaults sets.
         */
        int backgroundColor = 0xFFFFFFFF;
        public int formHighlightColor;
        public int formRequiredFieldBorderColor;
        public int formItemHighlightColor;
        boolean renderForms = true;
        boolean toGrayscale;
        boolean invertColors;
        @NonNull List<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        /**
         * 0 unless setRenderType is called.
         */
        int priority;

        Builder(@NonNull InternalDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public B setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return (B) this;
        }

        public B setWidth(int width) {
            this.width = width;
            return (B) this;
        }

        public B setHeight(int height) {
            this.height = height;
            return (B) this;
        }

        /** The paper colour the page is rendered on. */
        public B setBackgroundColor(@ColorInt int color) {
            this.backgroundColor = color;
            return (B) this;
        }

        /** Sets the render settings back to the defaults: white paper, forms drawn, no filters. */
        public B useDefaults() {
            // The bitmap, size, form colours and priority are left as they are.
            backgroundColor = 0xFFFFFFFF;
            renderForms = true;
            toGrayscale = false;
            invertColors = false;
            // A new list, so a list handed in earlier is not cleared.
            excludedAnnotationTypes = new ArrayList<>();
            return (B) this;
        }

        /** The priority (type) of the render on the document's render schedulers. */
        public B setRenderType(int renderType) {
            this.priority = renderType;
            return (B) this;
        }

        /** The colour form fields are tinted with. */
        public B setTintColor(@ColorInt int color) {
            this.formHighlightColor = color;
            return (B) this;
        }

        /** The highlight of the selected form item; null for none. */
        public B setFormHighlightColor(@Nullable @ColorInt Integer color) {
            // Null maps to 0, fully transparent, so no highlight shows.
            this.formItemHighlightColor = color != null ? color : Color.TRANSPARENT;
            return (B) this;
        }

        public B setToGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return (B) this;
        }

        public B setInvertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return (B) this;
        }

        public B setExcludedAnnotationTypes(@NonNull List<AnnotationType> excludedAnnotationTypes) {
            this.excludedAnnotationTypes = excludedAnnotationTypes;
            return (B) this;
        }
    }
}
