package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * The properties of an annotation as the engine stores them: a FlatBuffer.
 */
public final class AnnotationFbsWriter {
    @NonNull final ByteBuffer buffer;

    private AnnotationFbsWriter(@NonNull ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @NonNull
    public static AnnotationFbsWriter fromBuffer(@NonNull ByteBuffer buffer) {
        return new AnnotationFbsWriter(buffer);
    }
}
