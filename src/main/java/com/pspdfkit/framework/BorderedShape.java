package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

/**
 * A shape with a configurable border and fill.
 */
public abstract class BorderedShape extends RenderableItem {
  /**
   * Read by applyStyle; only DASHED with a non-null, non-empty dashArray produces a dashed stroke, any other
   * style draws solid.
   */
  @NonNull public BorderStyle borderStyle;
  /**
   * Entries are multiples of the transformed stroke width, not absolute lengths; null means a
   * solid border even when the style is DASHED.
   */
  @Nullable public List<Integer> dashArray;
  @ColorInt public int fillColor;

  /**
   * Creates a new bordered shape.
   *
   * @param color The shape border color.
   * @param fillColor The shape fill color.
   * @param strokeWidth The border width.
   * @param borderStyle The border style, can be dashed or solid.
   * @param dashArray If the border style is dashed it can also have a custom dash array.
   */
  public BorderedShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth,
      @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
    super(color, strokeWidth);

    this.borderStyle = borderStyle;
    this.dashArray = dashArray;
    this.fillColor = fillColor;
  }

  /**
   * Apply the style to the specified paints.
   *
   * @param borderPaint The Paint that will be used to draw the border.
   * @param fillPaint The Paint that will be used to draw the fill. Can be null.
   * @param transformationMatrix The Matrix used to transform the stroke width.
   * @param scale Scale value the transformed stroke width is divided by.
   */
  protected final void applyStyleWithFill(@NonNull Paint borderPaint, @Nullable Paint fillPaint,
      @NonNull Matrix transformationMatrix, float scale) {
    // Border styling comes first, so the fill paint only gains its color; a null fill paint leaves
    // the shape border-only.
    applyStyle(borderPaint, transformationMatrix, scale);
    if (fillPaint != null) {
      fillPaint.setColor(fillColor);
    }
  }

  @Override
  protected final void applyStyle(@NonNull Paint strokePaint, @NonNull Matrix transformationMatrix, float scale) {
    super.applyStyle(strokePaint, transformationMatrix, scale);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    // Miter limit 10 keeps sharp corners pointed instead of beveling them early under the MITER
    // join.
    strokePaint.setStrokeMiter(10.0f);
    strokePaint.setStrokeCap(Paint.Cap.SQUARE);
    // Cleared up front so a dash effect from an earlier call on a reused paint never carries over.
    strokePaint.setPathEffect(null);

    // Dash lengths are multiples of the transformed stroke width.
    final float points = MatrixUtils.transformDistance(strokeWidth, transformationMatrix) / scale;

    // Example: stroke width 2 transformed to 4 with scale 2 gives points 2, so dash array [3, 1]
    // becomes 6 on, 2 off.
    if (borderStyle == BorderStyle.DASHED && dashArray != null && !dashArray.isEmpty()) {
      // An odd count is repeated once so the dash effect gets the even count it requires.
      float[] dashValues = new float[dashArray.size() % 2 == 0 ? dashArray.size() : dashArray.size() * 2];
      for (int i = 0; i < dashValues.length; i++) {
        dashValues[i] = dashArray.get(i % dashArray.size()) * points;
      }
      strokePaint.setPathEffect(new DashPathEffect(dashValues, 0));
      // Square caps would extend every dash by half the stroke width and fill the gaps, so dashes
      // use butt caps.
      strokePaint.setStrokeCap(Paint.Cap.BUTT);
    } else {
      strokePaint.setPathEffect(null);
      strokePaint.setStrokeCap(Paint.Cap.SQUARE);
    }
  }
}
