package com.pspdfkit.utils;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A width and height, such as the size of a page in PDF points.
 */
public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The rect from the origin, in PDF coordinates: top is the height, bottom is 0. */
    @NonNull
    public RectF toRect() {
        // Top is above bottom here, so RectF.height() of the result is negative, e.g. -792 for a
        // height of 792.
        return new RectF(0, height, width, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        // Float.compare counts NaN equal to itself and 0.0 different from -0.0, which keeps equals
        // in line with the floatToIntBits hash.
        return Float.compare(size.width, width) == 0 && Float.compare(size.height, height) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "Size{" + width + " x " + height + "}";
    }
}
