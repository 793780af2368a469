/*
 * Adds the native document editor to a page render request. The builder takes the editor together
 * with the document and page index, and build() hands the builder to the constructor, which copies
 * the editor over.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDocumentEditor;

/**
 * A render of a page as the document editor holds it.
 */
public final class AnnotationRenderRequest extends RenderRequest {
    @NonNull public final NativeDocumentEditor documentEditor;

    AnnotationRenderRequest(@NonNull Builder builder) {
        super(builder);
        documentEditor = builder.documentEditor;
    }

    public static final class Builder extends RenderRequest.Builder<Builder> {
        /**
         * Set only in the builder's constructor, so every built request carries an editor.
         */
        @NonNull final NativeDocumentEditor documentEditor;

        public Builder(@NonNull InternalDocument document, int pageIndex, @NonNull NativeDocumentEditor documentEditor) {
            super(document, pageIndex);
            this.documentEditor = documentEditor;
        }

        public AnnotationRenderRequest build() {
            return new AnnotationRenderRequest(this);
        }
    }
}
