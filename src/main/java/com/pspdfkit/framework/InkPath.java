package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * An ink RenderableItem.
 */
public final class InkPath extends RenderableItem {
  public boolean inProgress;

  @NonNull private final List<List<PointF>> strokes = new ArrayList<>();
  /**
   * Always the first element of strokes; points appended here appear there too, since the
   * constructor adds this same list.
   */
  @NonNull private List<PointF> currentStroke = new ArrayList<>(500);

  private Path smoothPath = new Path();

  // Temporary paths to reduce allocations.
  private final Path scaledPath = new Path();
  /**
   * Reused for each scaled draw so the draw path does not allocate a matrix per frame.
   */
  private final Matrix scaleMatrix = new Matrix();

  private final Matrix tempMatrix = new Matrix();

  /**
   * Creates an empty {@link InkPath}.
   *
   * @param color Base RenderableItem color.
   * @param strokeWidth Ink stroke width.
   */
  public InkPath(int color, float strokeWidth) {
    super(color, strokeWidth);
    strokes.add(currentStroke);
  }

  public InkPath() {
    this(0, 1.0f);
  }

  @Override
  protected final void applyStyle(@NonNull Paint strokePaint, @NonNull Matrix transformationMatrix, float scale) {
    super.applyStyle(strokePaint, transformationMatrix, scale);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setPathEffect(null);
  }

  /**
   * Converts lines to splines, where a separate Bezier segment is created for every two points.
   */
  private void buildSplinePath(@NonNull List<List<PointF>> newStrokes) {
    // newStrokes may be the list returned by eraseStrokes, which can contain the same list objects
    // as strokes; clearing strokes first and then adding them back keeps those entries intact.
    strokes.clear();

    inProgress = true;
    smoothPath.reset();
    strokes.addAll(newStrokes);

    for (List<PointF> strokePoints : newStrokes) {
      // Single-point strokes are drawn as dots by draw and drawOnScaledCanvas, so only the spline
      // is skipped here.
      if (strokePoints.size() < 2) {
        // Too few points to make a proper spline - ignore.
        continue;
      }

      smoothPath(smoothPath, strokePoints);
    }
  }

  /**
   * Draws a smooth path from an array of knot points.
   *
   * @param path The output path.
   * @param knots The points of the knots.
   * @throws IllegalArgumentException if fewer than two knots are given
   */
  private static void smoothPath(Path path, List<PointF> knots) {
    if (knots.size() < 2) {
      throw new IllegalArgumentException(
          "Error building spline for ink annotation. At least two knot points required.");
    }
    int n = knots.size() - 1;
    PointF start = knots.get(0);
    path.moveTo(start.x, start.y);

    // Two knots: the control points lie at one third and two thirds of the segment, so the cubic
    // is a straight line.
    if (n == 1) { // Uses simple linear interpolation
      PointF a1 = new PointF((knots.get(0).x * 2 + knots.get(1).x) / 3.0f, (knots.get(0).y * 2 + knots.get(1).y) / 3.0f);
      PointF a2 = new PointF((2 * a1.x - knots.get(0).x), (2 * a1.y - knots.get(0).y));
      PointF end = knots.get(1);
      path.cubicTo(a1.x, a1.y, a2.x, a2.y, end.x, end.y);
    } else {
      double[] upperDiagonal = new double[n];
      double[] xRhs = new double[n];
      // Interior rows only; with n == 2 this loop does nothing and only the two end rows are set.
      for (int i = 1; i < n - 1; i++) {
        xRhs[i] = 4 * knots.get(i).x + 2 * knots.get(i + 1).x;
      }
      xRhs[0] = knots.get(0).x + 2 * knots.get(1).x;
      xRhs[n - 1] = (8 * knots.get(n - 1).x + knots.get(n).x) / 2.0;
      double[] xs = SplineSolver.solveTridiagonal(xRhs, upperDiagonal);

      for (int i = 1; i < n - 1; i++) {
        xRhs[i] = 4 * knots.get(i).y + 2 * knots.get(i + 1).y;
      }
      xRhs[0] = knots.get(0).y + 2 * knots.get(1).y;
      xRhs[n - 1] = (8 * knots.get(n - 1).y + knots.get(n).y) / 2.0;
      // The x and y systems share the same matrix, so upperDiagonal is simply overwritten with
      // identical factors.
      double[] ys = SplineSolver.solveTridiagonal(xRhs, upperDiagonal);

      for (int i = 0; i < n; i++) {
        float a1x = (float)(xs[i]);
        float a1y = (float)(ys[i]);
        float a2x, a2y;
        // The second control point mirrors the next segment's first one about the shared knot,
        // keeping the tangent continuous.
        if (i < n - 1) {
          a2x = (float)(2 * knots.get(i + 1).x - xs[i + 1]);
          a2y = (float)(2 * knots.get(i + 1).y - ys[i + 1]);
        } else {
          a2x = (float)(knots.get(n).x + xs[n - 1]) / 2.0f;
          a2y = (float)(knots.get(n).y + ys[n - 1]) / 2.0f;
        }

        PointF end = knots.get(i + 1);
        path.cubicTo(a1x, a1y, a2x, a2y, end.x, end.y);
      }
    }
  }


  @Override
  public final void addPoint(@NonNull PointF point, @NonNull Matrix transformationMatrix, float scale) {
    inProgress = true;
    if (currentStroke.isEmpty()) {
      // The first point only starts a subpath; quadTo needs a previous point to use as its
      // control.
      smoothPath.moveTo(point.x, point.y);
    } else {
      PointF lastPoint = currentStroke.get(currentStroke.size() - 1);
      // Bezier smoothing.
      smoothPath.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + point.x) / 2, (lastPoint.y + point.y) / 2);
    }
    currentStroke.add(point);
  }

  @Override
  public final void draw(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint, @NonNull Matrix transformationMatrix,
      float scale) {
    // Scale 1 gives the stroke width in unscaled units; the path is scaled afterwards through
    // scaleMatrix.
    applyStyle(borderPaint, transformationMatrix, 1.0f);

    for (List<PointF> strokePoints : strokes) {
      if (strokePoints.size() == 1) {
        // A stroke with a single point is rendered as a point.
        final PointF singleDrawPoint = strokePoints.get(0);
        canvas.drawPoint(singleDrawPoint.x * scale, singleDrawPoint.y * scale, borderPaint);
      }
    }

    if (!smoothPath.isEmpty()) {
      scaleMatrix.setScale(scale, scale);
      GraphicsUtils.transformPath(smoothPath, scaledPath, scaleMatrix);
      canvas.drawPath(scaledPath, borderPaint);
    }
  }

  @Override
  public final void drawOnScaledCanvas(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint, @NonNull Matrix transformationMatrix,
      float scale) {
    applyStyle(borderPaint, transformationMatrix, scale);

    for (List<PointF> strokePoints : strokes) {
      if (strokePoints.size() == 1) {
        // A stroke with a single point is rendered as a point.
        final PointF singleDrawPoint = strokePoints.get(0);
        canvas.drawPoint(singleDrawPoint.x, singleDrawPoint.y, borderPaint);
      }
    }

    if (!smoothPath.isEmpty()) {
      canvas.drawPath(smoothPath, borderPaint);
    }
  }

  @NonNull
  public final List<List<PointF>> getScaledStrokes(@NonNull Matrix transformationMatrix, float scale) {
    List<List<PointF>> fullStrokes = new ArrayList<>(strokes.size());

    for (List<PointF> stroke : strokes) {
      List<PointF> fullStroke = new ArrayList<>();
      for (PointF point : stroke) {
        fullStroke.add(new PointF(point.x * scale, point.y * scale));
      }

      MatrixUtils.inverseTransformPoints(fullStroke, transformationMatrix);
      fullStrokes.add(fullStroke);
    }

    return fullStrokes;
  }

  @Override
  public final boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix transformationMatrix, float scale) {
    // inProgress is set by addPoint and buildSplinePath and is cleared only at the end of a
    // successful update here.
    if (inProgress) {
      // Ignore updates while the item is being drawn.
      return false;
    }

    if (annotation instanceof InkAnnotation) {
      final InkAnnotation inkAnnotation = (InkAnnotation)annotation;
      final List<List<PointF>> otherStrokes = DashArrayUtils.copyLines(inkAnnotation.getLines());
      boolean hasChanged = false;

      if (color != annotation.getColor() || strokeWidth != inkAnnotation.getLineWidth()) {
        color = annotation.getColor();
        strokeWidth = inkAnnotation.getLineWidth();
        hasChanged = true;
      }

      Matrix tempMatrix = new Matrix(transformationMatrix);
      // Points are converted into unscaled view coordinates, the same space as the stored strokes.
      tempMatrix.postScale(1.0f / scale, 1.0f / scale);

      final List<List<PointF>> newStrokes = new ArrayList<>(otherStrokes.size());
      for (List<PointF> annotationStroke : otherStrokes) {
        List<PointF> newStroke = new ArrayList<>(annotationStroke.size());
        for (PointF point : annotationStroke) {
          PointF newPoint = new PointF();
          MatrixUtils.transformPoint(point, newPoint, tempMatrix);
          newStroke.add(newPoint);
        }
        newStrokes.add(newStroke);
      }

      // PointF equality is by value, so an unchanged annotation does not trigger a rebuild.
      if (!strokes.equals(newStrokes)) {
        buildSplinePath(newStrokes);
        state = RenderableItem.State.UPDATED;
        hasChanged = true;
      }

      inProgress = false;
      return hasChanged;
    }

    throw new IllegalStateException("setAnnotation is implemented only for InkAnnotations.");
  }

  @Override
  public final boolean erase(float x, float y, float threshold) {
    PointF touchPoint = new PointF(x, y);
    List<List<PointF>> newStrokes = eraseStrokes(strokes, strokeWidth, threshold, touchPoint);

    if (!strokes.equals(newStrokes)) {
      buildSplinePath(newStrokes);
      return true;
    }

    return false;
  }

  /**
   * Erases all {@code points} from {@code strokes},
   * and returns a new set of strokes with all erased parts excluded.
   * {@code strokes} passed in to this method are not modified.
   *
   * @param points Points which specify which part of the stroke
   *               has to be erased based on the {@code width} of the stroke
   *               and their distance from each point in the stroke.
   */
  @NonNull
  private static List<List<PointF>> eraseStrokes(@NonNull List<List<PointF>> strokes, float strokeWidth, float eraserSize,
      @NonNull PointF... points) {
    // Squared radius avoids a square root per point. Example: stroke width 4 with threshold 3
    // gives (2 + 3)^2 = 25.
    float eraserSizeSquared = (float)Math.pow(strokeWidth / 2 + eraserSize, 2);
    List<List<PointF>> resultStrokes = new ArrayList<>(strokes.size());

    ArrayList<Integer> pointsToRemove = new ArrayList<>();

    for (List<PointF> stroke : strokes) {
      int lastRemovedPointIndex = 0;
      pointsToRemove.clear();

      // Mark all points to remove.
      for (int pointIndex = 0; pointIndex < stroke.size(); pointIndex++) {
        PointF cur = stroke.get(pointIndex);
        // Only the first eraser point is tested; the varargs array must hold at least one point.
        for (int eraserPointIndex = 0; eraserPointIndex <= 0; eraserPointIndex++) {
          PointF pointToErase = points[eraserPointIndex];
          if (MathUtils.distanceSquared(cur.x, cur.y, pointToErase.x, pointToErase.y) < eraserSizeSquared) {
            pointsToRemove.add(pointIndex);
            break;
          }
        }
      }

      // If we have points that should be removed.
      if (!pointsToRemove.isEmpty()) {
        for (Integer pointIndex : pointsToRemove) {
          // Indexes are ascending, so this is the run of kept points between two removed ones;
          // adjacent removals give 0 and add nothing.
          int lengthToCopy = pointIndex - lastRemovedPointIndex;
          if (lengthToCopy > 0) {
            // Copy the points before the removed point as a separate stroke.
            resultStrokes.add(copyRange(stroke, lastRemovedPointIndex, lengthToCopy));
          }
          // Move ahead of the current point
          lastRemovedPointIndex = pointIndex + 1;
        }

        // Copy the points after the last removed point.
        if (lastRemovedPointIndex < stroke.size()) {
          int lengthToCopy = stroke.size() - lastRemovedPointIndex;
          if (lengthToCopy > 0) {
            // Copy the remaining points if there is at least one point to copy.
            resultStrokes.add(copyRange(stroke, lastRemovedPointIndex, lengthToCopy));
          }
        }
      } else {
        // We have no points to remove so use the original stroke.
        resultStrokes.add(stroke);
      }
    }

    return resultStrokes;
  }

  /**
   * Creates a new {@link List} instance that uses the points within the specified range from
   * {@code stroke}.
   *
   * @param stroke The list used to source the points from.
   * @param start The start index in {@code stroke} which should be used.
   * @param length The length of the stroke that should be copied.
   */
  private static @NonNull List<PointF> copyRange(@NonNull List<PointF> stroke, int start, int length) {
    List<PointF> result = new ArrayList<>(length);

    for (int i = 0; i < length; i++) {
      result.add(stroke.get(start + i));
    }

    return result;
  }
}
