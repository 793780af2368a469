/*
 * Pairs a border style with a dash pattern that cannot be changed afterwards, so presets can be
 * compared and used as keys in hashed collections. Two presets are equal when their styles are the
 * same and their dash lists hold the same numbers in the same order.
 */
package com.pspdfkit.ui.inspector.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A border style with its dash pattern (lengths of dashes and gaps, for dashed borders).
 */
public final class BorderStylePreset {
    @NonNull private final BorderStyle borderStyle;
    @NonNull private final List<Integer> dashArray;

    public BorderStylePreset(@NonNull BorderStyle borderStyle) {
        this(borderStyle, null);
    }

    public BorderStylePreset(@NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        // A null pattern becomes an empty list, so a preset made with null equals one made with an
        // empty list. Any other list is copied and wrapped, so later changes to the caller's list
        // don't show here.
        this.dashArray = dashArray == null ? Collections.<Integer>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(dashArray));
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @NonNull
    public List<Integer> getDashArray() {
        return dashArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BorderStylePreset)) return false;
        BorderStylePreset that = (BorderStylePreset) o;
        return borderStyle == that.borderStyle && dashArray.equals(that.dashArray);
    }

    @Override
    public int hashCode() {
        return 31 * borderStyle.hashCode() + dashArray.hashCode();
    }
}
