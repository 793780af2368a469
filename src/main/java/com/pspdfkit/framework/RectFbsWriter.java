package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Writes the FlatBuffer struct of a rect in PDF coordinates: left, bottom, right, top.
 */
public final class RectFbsWriter {
    private RectFbsWriter() {
    }

    public static int createRect(@NonNull FbsBuilder builder, float left, float bottom, float right, float top) {
        // Written in reverse because the FlatBuffer builder fills back to front; in the buffer the
        // order is left, bottom, right, top (16 bytes, 4-byte aligned).
        builder.prep(4, 16);
        builder.putFloat(top);
        builder.putFloat(right);
        builder.putFloat(bottom);
        builder.putFloat(left);
        return builder.offset();
    }
}
