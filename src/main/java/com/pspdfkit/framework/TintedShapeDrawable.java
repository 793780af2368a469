/*
 * A ShapeDrawable whose paint color follows a ColorStateList. The tint is applied at construction
 * and again on every state change, choosing the color for the current state and falling back to
 * the current paint color.
 */
package com.pspdfkit.framework;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.Nullable;

public final class TintedShapeDrawable extends ShapeDrawable {
    @Nullable private ColorStateList tint;

    public TintedShapeDrawable(final Shape shape, @Nullable final ColorStateList tint) {
        super(shape);

        this.tint = tint;

        applyTint();
    }

    @Override
    public final boolean isStateful() {
        return tint != null;
    }

    @Override
    protected final boolean onStateChange(final int[] state) {
        // The non-short-circuit | makes applyTint run even when the base call already returned
        // true, and a true from either side reports a visible change.
        return super.onStateChange(state) | applyTint();
    }

    private boolean applyTint() {
        if (tint != null) {
            final int color = tint.getColorForState(getState(), getPaint().getColor());

            getPaint().setColor(color);

            // Changing the paint alone does not repaint, so invalidateSelf requests a redraw with
            // the new color.
            invalidateSelf();

            return true;
        }

        return false;
    }
}
