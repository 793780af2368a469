package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.framework.FbsBuilder;
import com.pspdfkit.framework.RectFbsWriter;

import java.util.Date;
import java.util.EnumSet;

/**
 * Writes property values into a FlatBuffer the way the engine reads them: structs inline (null
 * for a missing value), enums by ordinal, enum sets as a bit mask of ordinals.
 */
public final class FlatbufferConverters {
    private FlatbufferConverters() {
    }

    @Nullable
    public static Integer toFbsRectOffset(@Nullable RectF rect, @NonNull FbsBuilder builder) {
        // The writer takes left, bottom, right, top in that order. The RectF values are passed
        // unchanged.
        return rect == null ? null : RectFbsWriter.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
    }

    @Nullable
    public static Integer toFbsDateOffset(@Nullable Date date, @NonNull FbsBuilder builder) {
        if (date == null) {
            return null;
        }
        // Aligns to 8 bytes and makes room before the long is written. The result is the offset of
        // the struct just written: milliseconds since the epoch.
        builder.prep(8, 8);
        builder.putLong(date.getTime());
        return builder.offset();
    }

    @Nullable
    public static Integer toFbsColorOffset(@Nullable Integer color, @NonNull FbsBuilder builder) {
        if (color == null) {
            return null;
        }
        // The colour is stored as a 4-byte struct holding the ARGB int.
        builder.prep(4, 4);
        builder.putInt(color);
        return builder.offset();
    }

    /** An action as a table holding the ordinal of its type. */
    public static int toFbsActionOffset(@NonNull Action action, @NonNull FbsBuilder builder) {
        builder.startTable(1);
        // Field 0 has default -1, which no ordinal equals, so the type is always written.
        builder.addShort(0, (short) action.getType().ordinal(), -1);
        return builder.endTable();
    }

    public static <E extends Enum<E>> short toFbsEnumOffset(@Nullable E value, @NonNull E defaultValue) {
        return (short) (value == null ? defaultValue : value).ordinal();
    }

    @Nullable
    public static Long toFbsEnumSetOffset(@Nullable EnumSet<?> set) {
        if (set == null) {
            return null;
        }
        long bits = 0;
        for (Enum<?> value : set) {
            // One bit per ordinal: ordinals 0 and 3 give 0b1001 = 9. An empty set gives 0, not
            // null.
            bits |= 1L << value.ordinal();
        }
        return bits;
    }
}
