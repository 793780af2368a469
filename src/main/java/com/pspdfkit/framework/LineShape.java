package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * Basic shape that is used to create line annotations.
 */
public final class LineShape extends PolylineAnnotationCreator {
  /**
   * Creates a new line RenderableItem.
   */
  public LineShape() {
    this(
        0, 0, 1.0f, BorderStyle.SOLID, null, new Pair<>(LineEndType.NONE, LineEndType.NONE));
  }

  /**
   * Creates a new line RenderableItem.
   *
   * @param color The shape border color.
   * @param fillColor The shape fill color.
   * @param strokeWidth The border width.
   * @param borderStyle The border style, can be dashed or solid.
   * @param dashArray If the border style is dashed it can also have a custom dash array.
   * @param lineEnds The LineEndType for the first and last control points.
   */
  public LineShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @NonNull BorderStyle borderStyle,
      @Nullable List<Integer> dashArray, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
    super(color, fillColor, strokeWidth, borderStyle, dashArray, lineEnds);
  }

  @Override
  public final void addPoint(@NonNull PointF point, @NonNull Matrix transformationMatrix, float scale) {
    // Holds at most two points: the first two calls add them, and later calls move the second
    // point instead.
    List<PointF> internalPoints = getPoints();
    if (internalPoints.size() < 2) {
      super.addPoint(point, transformationMatrix, scale);
    } else {
      // Use last point to keep track of the moving point.
      internalPoints.get(1).set(point);
    }
  }

  public final void setEndpoints(float x1, float y1, float x2, float y2) {
    setLinePoints(new PointF(x1, y1), new PointF(x2, y2));
  }

  @Nullable
  @Override
  public final Annotation createAnnotation(int pageIndex, @NonNull Matrix transformationMatrix, float scale) {
    final List<PointF> transformedPoints = getTransformedPoints(transformationMatrix, scale);

    // Fewer than two points gives a null annotation, so a line is created only once both endpoints
    // exist.
    final PointF startPoint = transformedPoints.size() < 2 ? null : transformedPoints.get(0);
    // The second call repeats the transform; both lists hold the same coordinates.
    final List<PointF> endPoints = getTransformedPoints(transformationMatrix, scale);
    final PointF endPoint = endPoints.size() < 2 ? null : endPoints.get(1);
    if (startPoint == null || endPoint == null) {
      return null;
    }

    final LineAnnotation annotation = new LineAnnotation(pageIndex, startPoint, endPoint);
    annotation.setColor(color);
    annotation.setLineWidth(strokeWidth);
    annotation.setLineStyle(borderStyle);
    annotation.setLineEnds(getLineEnds().first, getLineEnds().second);
    if (dashArray != null) {
      annotation.setDashArray(DashArrayUtils.toNativeList(dashArray));
    }

    annotation.setFillColor(fillColor);
    return annotation;
  }
}
