package com.pspdfkit.framework;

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
}
