package com.pspdfkit.framework;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts lists for the engine, which takes ArrayLists.
 */
public final class DashArrayUtils {
    private DashArrayUtils() {
    }

    /** A copy of the list as an ArrayList; null stays null. */
    @Nullable
    public static <T> ArrayList<T> toNativeList(@Nullable List<T> list) {
        // Always a new list, even when the argument already is an ArrayList; the elements
        // themselves are shared.
        return list == null ? null : new ArrayList<>(list);
    }

    /** A note icon: its name in the PDF and its drawable. */
    public static final class NoteIconSpec {
        @NonNull public final String name;
        public final int resId;

        private NoteIconSpec(@NonNull String name, int resId) {
            this.name = name;
            this.resId = resId;
        }

        @NonNull
        public static NoteIconSpec create(@NonNull String name, int resId) {
            return new NoteIconSpec(name, resId);
        }
    }

    /** A copy of the lines whose points are copies too, so changing it leaves the lines as they are. */
    @NonNull
    public static List<List<PointF>> copyLines(@NonNull List<List<PointF>> lines) {
        // An empty list of lines gives an empty copy.
        final List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            final List<PointF> lineCopy = new ArrayList<>(line.size());
            for (PointF point : line) {
                // A new PointF for each point, since PointF is mutable and a shared one would let
                // edits to the copy reach the original.
                lineCopy.add(new PointF(point.x, point.y));
            }
            copy.add(lineCopy);
        }
        return copy;
    }
}
