package com.pspdfkit.framework;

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
}
