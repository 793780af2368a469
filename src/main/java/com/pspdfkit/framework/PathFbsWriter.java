package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Writes the FlatBuffer table of one ink path: a vector of points (x, y and a pressure, 12 bytes
 * each).
 */
public final class PathFbsWriter {
    private PathFbsWriter() {
    }

    public static void startPointsVector(@NonNull FbsBuilder builder, int numElements) {
        // Elements of 12 bytes (three 4-byte values), aligned to 4 bytes.
        builder.startVector(12, numElements, 4);
    }

    public static void startPath(@NonNull FbsBuilder builder) {
        // One field: the points vector in slot 0.
        builder.startTable(1);
    }

    public static void addPoints(@NonNull FbsBuilder builder, int pointsOffset) {
        // With a default of 0, an offset of 0 is not written at all.
        builder.addOffset(0, pointsOffset, 0);
    }

    public static int endPath(@NonNull FbsBuilder builder) {
        return builder.endTable();
    }
}
