/*
 * Helpers for drawing stamp annotations. They build the checkmark and cross paths from fixed
 * coordinates and a banner outline from given bounds. fitTextSize picks a text size from a fixed
 * ascending table of point sizes, and insetByTextBounds shrinks a box to the text. A stamp's
 * colour is either its own colour or one looked up by predefined type in a static map filled by
 * the static initializer.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

import java.util.HashMap;
import java.util.Map;

public final class StampColorUtils {
    private static final Map<PredefinedStampType, Integer> stampColors = new HashMap<>();

    /**
     * Must stay in ascending order, since fitTextSize binary-searches it.
     */
    private static final float[] textSizes = new float[]{
            2.0F,    4.0F,   6.0F,   8.0F,   9.0F, 10.0F,
            12.0F,   14.0F,  18.0F,  20.0F,  25.0F, 30.0F,
            35.0F,   40.0F,  45.0F,  50.0F,  55.0F, 60.0F,
            70.0F,   80.0F,  90.0F,  100.0F, 110.0F, 120.0F,
            130.0F , 144.0F
    };

    @NonNull
    public static Path createCheckmarkPath() {
        Path path = new Path();
        path.moveTo(15.51F, 50.08F);
        path.lineTo(5.5F, 43.47F);
        path.lineTo(30.7F, 6.52F);
        path.lineTo(60.07F, 45.67F);
        path.lineTo(95.49F, 84.17F);
        path.lineTo(78.69F, 93.38F);
        path.lineTo(30.7F, 32.84F);
        path.lineTo(21.1F, 56.53F);
        path.close();
        return path;
    }

    @NonNull
    public static Path createCrossPath() {
        Path path = new Path();
        path.moveTo(6.5F, 20.01F);
        path.lineTo(37.21F, 49.5F);
        path.lineTo(6.5F, 80.21F);
        path.lineTo(18.79F, 92.5F);
        path.lineTo(49.5F, 61.79F);
        path.lineTo(80.21F, 92.5F);
        path.lineTo(92.5F, 80.21F);
        path.lineTo(61.79F, 49.5F);
        path.lineTo(92.5F, 20.01F);
        path.lineTo(80.21F, 6.5F);
        path.lineTo(49.5F, 37.21F);
        path.lineTo(18.79F, 6.5F);
        path.close();
        return path;
    }

    @NonNull
    public static Path createBannerPath(@NonNull RectF bounds, float radiusX, float radiusY, float strokeWidth) {
        final float left = bounds.left;
        final float top = bounds.top;
        final float right = bounds.right;
        final float bottom = bounds.bottom;
        // Radii are clamped to half the width and height so the two rounded corners cannot
        // overlap.
        radiusX = MathUtils.clamp(radiusX, 0, (right - left) / 2);
        radiusY = MathUtils.clamp(radiusY, 0, (bottom - top) / 2);
        // One fifth of the width is the depth of the pointed left end, whose tip sits at
        // heightHalf, the vertical centre.
        final float width = bounds.width() / 5;
        final float heightHalf = (bounds.top + ((bounds.bottom - top) / 2));
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        // With no stroke, one closed outline is built: the left point, the top edge, the rounded
        // right corners drawn with relative quads, and the bottom edge back to the point.
        if (strokeWidth == 0)
        {
            path.moveTo(left, heightHalf);
            path.lineTo(left + width, top);
            path.lineTo(right - radiusX, top);
            path.rQuadTo(radiusX, 0, radiusX, radiusY);
            path.lineTo(right, bottom - radiusY);
            path.rQuadTo(0, radiusY, -radiusX, radiusY);
            path.lineTo(left + width, bottom);
            path.lineTo(left, heightHalf);
            path.close();
        }
        else
        {
            Path stroke = new Path();
            // The chevron band is offset horizontally by strokeWidth times the square root of 2 to
            // give the pointed end its thickness.
            final float diagonal = (float)(strokeWidth * Math.sqrt(2));
            stroke.moveTo(left, heightHalf);
            stroke.lineTo(left + width, top);
            stroke.lineTo(left + width + diagonal, top);
            stroke.lineTo(left + diagonal, heightHalf);
            stroke.lineTo(left + width + diagonal, bottom);
            stroke.lineTo(left + width, bottom);
            stroke.lineTo(left, heightHalf);
            stroke.close();

            float innerRadiusX = radiusX - strokeWidth;
            float innerRadiusY = radiusY - strokeWidth;
            Path interior = new Path();
            // One contour runs along the outer edge from the top to the bottom, then back along an
            // edge inset by strokeWidth, enclosing a band that strokeWidth thick.
            interior.moveTo(left + width, top);
            interior.lineTo(right - radiusX, top);
            interior.rQuadTo(radiusX, 0, radiusX, radiusY);
            interior.lineTo(right, bottom - radiusY);
            interior.rQuadTo(0, radiusY, -radiusX, radiusY);
            interior.lineTo(left + width, bottom);
            interior.lineTo(left + width, bottom - strokeWidth);
            interior.lineTo(right - strokeWidth - innerRadiusX,
                    bottom - strokeWidth);
            interior.rQuadTo(innerRadiusX, 0, innerRadiusX, -innerRadiusY);
            interior.lineTo(right - strokeWidth,
                    top + strokeWidth + innerRadiusY);
            interior.rQuadTo(0, -innerRadiusY, -innerRadiusX, -innerRadiusY);
            interior.lineTo(left + width, top + strokeWidth);
            interior.lineTo(left + width, top);
            interior.close();

            path.addPath(stroke);
            path.addPath(interior);
        }

        return path;
    }

    public static float fitTextSize(
            @NonNull String text, @NonNull Paint paint, float maxWidth, float maxHeight, @NonNull DisplayMetrics metrics) {
        // Non-positive limits return 0 without touching the paint.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return 0;
        }

        int idx = 0;
        int min = 0, max = textSizes.length - 1;
        int current = (max + min) / 2;

        Rect textBounds = new Rect();
        // Binary search for the largest size whose text bounds stay strictly inside both limits;
        // idx keeps the last size that fitted. With 26 entries the search starts at index 12, then
        // moves to 19 if that fits, or to 5 if it does not. If nothing fits, idx stays 0 and the
        // smallest size is returned. The paint keeps the last size tried, which may differ from
        // the result.
        while (min <= max) {
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PT, textSizes[current], metrics));
            paint.getTextBounds(text, 0, text.length(), textBounds);

            int width = textBounds.width();
            int height = textBounds.height();

            if (width >= maxWidth || height >= maxHeight) {
                max = current - 1;
                current = (max + min) / 2;
            } else {
                idx = current;
                min = current + 1;
                current = (max + min) / 2;
            }
        }

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT, textSizes[idx], metrics);
    }

    /**
     * Centres the text's box inside bounds and never grows it. Example: 100x40 bounds and 60x10
     * text give insets of 20 and 15, leaving 60x10.
     */
    public static void insetByTextBounds(@NonNull String text, @NonNull RectF bounds, @NonNull Paint paint) {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        bounds.inset(
                (int)Math.max(0, (bounds.width() - textBounds.width()) / 2),
                (int)Math.max(0, (bounds.height() - textBounds.height()) / 2));
    }

    @ColorInt
    public static int getStampColor(@NonNull StampAnnotation stamp) {
        // A colour of 0 counts as unset, so the stored colour wins only when it is non-zero.
        if (stamp.getColor() != 0) {
            return stamp.getColor();
        }
        // The type is found by the subject; the shown (localized) title only when that names none.
        PredefinedStampType stampType = PredefinedStampType.fromSubject(stamp.getSubject());
        if (stampType == null) {
            stampType = PredefinedStampType.fromSubject(getStampSubject(stamp));
        }
        // Types missing from the map, or a type that is still null, fall back to the constant
        // below.
        if (stampColors.containsKey(stampType)) {
            return stampColors.get(stampType);
        }
        return 0xFF141B4F;
    }

    @NonNull
    public static String getStampSubject(@NonNull StampAnnotation stamp) {
        // Prefers the localized subject, then the subject, then an empty string, and upper-cases
        // it with the default locale.
        String subject = stamp.getLocalizedSubject() != null ? stamp.getLocalizedSubject() :
                         stamp.getSubject() != null ? stamp.getSubject() : "";
        return subject.toUpperCase();
    }

    static {
        // Several types share a value, so related stamps draw in the same colour.
        stampColors.put(PredefinedStampType.APPROVED, 0xFF35581A);
        stampColors.put(PredefinedStampType.COMPLETED, 0xFF35581A);
        stampColors.put(PredefinedStampType.FINAL, 0xFF35581A);
        stampColors.put(PredefinedStampType.VOID, 0xFF7A000E);
        stampColors.put(PredefinedStampType.NOT_APPROVED, 0xFF7A000E);
        stampColors.put(PredefinedStampType.REJECTED, 0xFF7A000E);
        stampColors.put(PredefinedStampType.INITIAL_HERE, 0xFF32246D);
        stampColors.put(PredefinedStampType.SIGN_HERE, 0xFF58000A);
        stampColors.put(PredefinedStampType.WITNESS, 0xFFC9A043);
        stampColors.put(PredefinedStampType.ACCEPTED, 0xFF35581A);
        stampColors.put(PredefinedStampType.REJECTED, 0xFF7A000E);
        stampColors.put(PredefinedStampType.CUSTOM, Color.rgb(66, 66, 66));
    }
}
