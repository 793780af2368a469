package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
* Helper class for writing lists.
* <p>
* The order of list is reversed, so in order to write lists in the correct order they need to be
* iterated in reverse (as it behaves like a stack).
*/
public final class FlatBufferListWriter {

    /** The original builder this writer is connected to. */
    @NonNull AnnotationPropertyMap propertyMap;

    FlatBufferListWriter(@NonNull final AnnotationPropertyMap builder) {
        this.propertyMap = builder;
    }

    /**
     * Write an intvector into a property flatbuffer.
     *
     * @param listValue Input data.
     * @return Flatbuffer offset.
     */
    static int writeIntVector(@NonNull final List<Integer> listValue, @NonNull final FbsBuilder builder) {
        // A null item is written as 0 rather than throwing.
        int[] intArray = new int[listValue.size()];
        // Items are copied one by one, since unboxing a null item would crash.
        for (int i = 0; i < listValue.size(); ++i) {
            // if item at i is null, leave default 0 in intArray[i]
            if (listValue.get(i) != null) {
                intArray[i] = listValue.get(i);
            }
        }
        return FbsAnnotationProperties.createIntVector(builder, intArray);
    }

    /**
     * Write paths into a property flatbuffer.
     *
     * @param sketch Input data.
     * @return Flatbuffer offset.
     */
    static int writePathsVector(@NonNull final List<List<PointF>> sketch, @NonNull final FbsBuilder builder) {
        int paths[] = new int[sketch.size()];
        int i = 0;
        for (final List<PointF> strokeList : sketch) {

            // Create the x/y Array.
            PathFbsWriter.startPointsVector(builder, strokeList.size());
            // Points are written from last to first because the flatbuffer builder grows
            // backwards, so the finished vector reads in list order.
            for (int j = strokeList.size() - 1; j >= 0; j--) {
                final PointF point = strokeList.get(j);
                final float x = point.x;
                final float y = point.y;
                // Each point takes 12 bytes: x, y and a zero float of padding. Floats are pushed
                // in reverse, so x ends up first in memory.
                builder.prep(4, 12); // Reserve 12 bytes aligned to 4 bytes.
                builder.putFloat(0f); // Padding.
                builder.putFloat(y);
                builder.putFloat(x);
                builder.offset();
            }
            // Ends the points vector started above. It must be closed before the path table is
            // started, because a table cannot be built while a vector is still open.
            int x_y_offset = builder.endVector();
            PathFbsWriter.startPath(builder);
            PathFbsWriter.addPoints(builder, x_y_offset);
            int element_offset = PathFbsWriter.endPath(builder);
            // Path offsets are stored in list order. The builder's own vector helper does the
            // reversing for this outer vector.
            paths[i++] = element_offset;
        }
        return FbsAnnotationProperties.createPathsVector(builder, paths);
    }

    /**
     * Write linetypes into a property flatbuffer.
     *
     * @param value Input data.
     * @return Flatbuffer offset.
     */
    static int writeLineEndTypeVector(@NonNull final List<LineEndType> value, @NonNull final FbsBuilder builder) {
        short endTypes[] = new short[value.size()];
        for (int i = 0; i < value.size(); i++) {
            // Each value is stored as its enum ordinal, so reordering the LineEndType constants
            // changes what gets written. A null item throws here.
            endTypes[i] = (short)value.get(i).ordinal();
        }
        return FbsAnnotationProperties.createLineEndTypesVector(builder, endTypes);
    }

    /**
     * Write rect array into a property flatbuffer.
     *
     * @param value Input data.
     * @return Flatbuffer offset.
     */
    static int writeRectVector(@NonNull final List<RectF> value, @NonNull final FbsBuilder builder) {
        // Add rects for all lines.
        FbsAnnotationProperties.startRectsVector(builder, value.size());
        // Rects are written from last to first, for the same back-to-front reason as the points.
        for (int i = value.size() - 1; i >= 0; i--) {
            final RectF rect = value.get(i);
            // The arguments are passed as left, bottom, right, top, which swaps top and bottom
            // against RectF's field order.
            RectFbsWriter.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
        }
        return builder.endVector();
    }

    /**
     * Write points into a byte buffer backing into a property flatbuffer.
     *
     * @param listValue Input data.
     * @return Flatbuffer offset.
     */
    static int writePointVector(@NonNull final List<PointF> listValue, @NonNull final FbsBuilder builder) {
        FbsAnnotationProperties.startPointsVector(builder, listValue.size());
        for (int i = listValue.size() - 1; i >= 0; i--) {
            final PointF point = listValue.get(i);
            final float x = point.x;
            final float y = point.y;
            // Each point takes 8 bytes with no padding, unlike the 12-byte path points above. y is
            // pushed before x so that x comes first in memory.
            builder.prep(4, 8);
            builder.putFloat(y);
            builder.putFloat(x);
            builder.offset();
        }
        return builder.endVector();

    }
}
