package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.PolygonAnnotation;

import java.util.List;

/**
 * Basic shape that is used to create polygon annotations.
 */
public final class PolygonShape extends ShapeAnnotationCreator {
  // Temporary paths to reduce allocations.
  @NonNull protected final Path pointsPath = new Path();
  /**
   * Reused for the fill and for the border in one draw; buildPath resets it each time.
   */
  @NonNull protected final Path scaledPath = new Path();
  @NonNull protected final Matrix scaleMatrix = new Matrix();

  /**
   * Creates a new PolygonShape instance.
   *
   * @param color The base shape color.
   * @param fillColor The shape fill color.
   * @param strokeWidth The border width.
   * @param borderStyle The border style, can be dashed or solid.
   * @param dashArray If the border style is dashed it can also have a custom dash array.
   */
  public PolygonShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @NonNull BorderStyle borderStyle,
      @Nullable List<Integer> dashArray) {
    super(color, fillColor, strokeWidth, borderStyle, dashArray);
  }

  /**
   * Creates a PolygonShape with default stroke color and width.
   */
  public PolygonShape() {
    this(0, 0, 1, BorderStyle.SOLID, null);
  }

  @Override
  protected final void drawShape(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
      float scale) {
    // A single point draws nothing, neither fill nor border.
    if (points.size() < 2) {
      return;
    }

    // Two points enclose no area, so fill needs at least three; even-odd makes self-crossing
    // regions alternate between filled and empty.
    if (fillPaint != null && points.size() > 2) {
      final Path fillPath = buildPath(pointsPath);
      fillPath.close();
      fillPath.setFillType(Path.FillType.EVEN_ODD);
      if (scale != 1) {
        scaleMatrix.setScale(scale, scale);
        GraphicsUtils.transformPath(fillPath, scaledPath, scaleMatrix);
        canvas.drawPath(scaledPath, fillPaint);
      } else {
        canvas.drawPath(fillPath, fillPaint);
      }
    }

    // The fill path shares pointsPath with the border, so it is rebuilt here without the forced
    // close; the border closes only when closed is set.
    final Path drawPath = buildPath(pointsPath);
    if (closed) {
      drawPath.close();
    }
    if (scale != 1) {
      scaleMatrix.setScale(scale, scale);
      GraphicsUtils.transformPath(drawPath, scaledPath, scaleMatrix);
      canvas.drawPath(scaledPath, borderPaint);
    } else {
      canvas.drawPath(drawPath, borderPaint);
    }
  }

  private @NonNull Path buildPath(@Nullable Path path) {
    if (path == null) {
      path = new Path();
    } else {
      path.reset();
    }

    path.moveTo(points.get(0).x, points.get(0).y);
    // Starts at index 0 on purpose: the first lineTo is a zero-length segment back to the start
    // point.
    for (int n = 0; n < points.size(); n++) {
      path.lineTo(points.get(n).x, points.get(n).y);
    }
    return path;
  }

  @Nullable
  @Override
  public final Annotation createAnnotation(int pageIndex, @NonNull Matrix transformationMatrix, float scale) {
    final List<PointF> transformedPoints = getTransformedPoints(transformationMatrix, scale);

    // Two points are enough to create a polygon annotation, although such a shape is drawn with no
    // fill.
    if (transformedPoints.size() < 2) {
      return null;
    }

    final PolygonAnnotation annotation = new PolygonAnnotation(pageIndex, transformedPoints);
    annotation.setColor(color);
    annotation.setLineWidth(strokeWidth);
    annotation.setLineStyle(borderStyle);
    if (dashArray != null) {
      annotation.setDashArray(DashArrayUtils.toNativeList(dashArray));
    }

    annotation.setFillColor(fillColor);
    return annotation;
  }
}
