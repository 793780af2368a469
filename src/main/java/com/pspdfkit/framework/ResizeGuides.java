package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/**
 * The guide of a shape being drawn: while its width and height differ by less than the snap
 * threshold the shape is snapped to a square, and a dashed diagonal is drawn, reaching past the
 * corners by the snap offset. Values as for {@link ResizeGuide}: from the configuration and the
 * annotation theme.
 */
public class ResizeGuides {
    /** How close width and height must be to snap, in pixels. */
    public final float snapThreshold;
    /** How far the guide reaches past the shape's corners, in pixels. */
    public final float snapOffset;
    /** The guide line, empty while the shape is not snapped. */
    @NonNull public final Path guidePath = new Path();
    @NonNull public final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Values are read once here, so later theme or configuration changes don't reach an existing
     * instance.
     */
    public ResizeGuides(@NonNull PdfConfiguration configuration) {
        final AnnotationThemeConfiguration theme = ThemeConfigurations.getAnnotationThemeConfiguration();
        snapThreshold = configuration.getResizeGuideSnapAllowance();
        snapOffset = theme.guideSnapDistance;
        guidePaint.setColor(theme.guideColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(theme.guideStrokeWidth);
        // DashPathEffect takes alternating on and off lengths and needs an even count of at least
        // two, so the configured list must satisfy that.
        final float[] intervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = configuration.getGuideLineIntervals().get(i).floatValue();
        }
        // Phase 0 starts the dash pattern at the first point of the guide.
        guidePaint.setPathEffect(new DashPathEffect(intervals, 0f));
    }
}
