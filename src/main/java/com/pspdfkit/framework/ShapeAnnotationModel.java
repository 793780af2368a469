package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;

import java.util.List;

public final class ShapeAnnotationModel extends BorderedShape {

    public enum ShapeType {
        SQUARE,
        CIRCLE
    }

    /**
     * A value of -1 marks that no drag has started yet; the first updateDrag call records the
     * start point.
     */
    private float downX = -1.0f;
    private float downY = -1.0f;

    /**
     * Set once the drag has produced bounds; after that, small reversed drags no longer reset the
     * shape to the minimum size.
     */
    public boolean hasChanged;

    @NonNull public ShapeType shapeType;
    @NonNull public final RectF bounds = new RectF();

    private float scaledBorderWidth;
    // The geometric path of the shape.
    @NonNull private final Path shapePath = new Path();
    // The shape path, scaled if the render scale doesn't match.
    @NonNull private final Path scaledShapePath = new Path();
    // A matrix used if we need to scale the shape for rendering.
    @NonNull private final Matrix scaleMatrix = new Matrix();
    @NonNull private final RectF insetBounds = new RectF();


    public ShapeAnnotationModel(@ColorInt int color, @ColorInt int fillColor, float borderWidth, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray, @NonNull ShapeType shapeType) {
        super(color, fillColor, borderWidth, borderStyle, dashArray);
        this.shapeType = shapeType;
    }

    public ShapeAnnotationModel() {
        this(Color.TRANSPARENT, Color.TRANSPARENT, 1f, BorderStyle.SOLID, null, ShapeType.SQUARE);
    }

    @NonNull
    private static Path buildRoundedRectPath(@NonNull RectF rect, float xRadius, float yRadius, @Nullable Path path) {
        float l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
        // The radii are clamped to half the side length so the corner curves never overlap.
        float rx = MathUtils.clamp(xRadius, 0, (r - l)/2), ry = MathUtils.clamp(yRadius, 0, (b - t)/2);

        if (path == null) {
            path = new Path();
        }

        if (rx == 0 && ry == 0) {
            path.moveTo(l, b);
            path.lineTo(l, t);
            path.lineTo(r, t);
            path.lineTo(r, b);
            path.close();
        } else {
            // Offsets of the Bezier control points from the corners, approximating elliptic arcs.
            float cx = rx * 0.44771528f;
            float cy = ry * 0.44771528f;
            path.moveTo(l + rx, b);
            path.cubicTo(l + cx, b, l, b - cy, l, t + ry);
            path.lineTo(l, t + ry);
            path.cubicTo(l, t + cy, l + cx, t, l + rx, t);
            path.lineTo(r - rx, t);
            path.cubicTo(r - cx, t, r, t + cy, r, t + ry);
            path.lineTo(r, b - ry);
            path.cubicTo(r, b - cy, r - cx, b, r - rx, b);
            path.lineTo(l + rx, b);
            path.close();
        }
        return path;
    }

    @Override
    public final void drawPreview(@NonNull Canvas canvas, @NonNull Paint fillPaint, @Nullable Paint strokePaint, @NonNull Matrix matrix, float scale) {
        // For the preview, the style is applied at scale 1 and the shape path is scaled instead.
        // drawScaled does the reverse.
        this.applyStyleWithFill(fillPaint, strokePaint, matrix, 1f);
        this.scaledBorderWidth = MatrixUtils.transformDistance(this.strokeWidth, matrix) / scale;
        this.drawShape(canvas, fillPaint, strokePaint, scale);
    }

    @Override
    public final void drawScaled(@NonNull Canvas canvas, @NonNull Paint fillPaint, @Nullable Paint strokePaint, @NonNull Matrix matrix, float scale) {
        this.applyStyleWithFill(fillPaint, strokePaint, matrix, scale);
        this.scaledBorderWidth = MatrixUtils.transformDistance(this.strokeWidth, matrix) / scale;
        this.drawShape(canvas, fillPaint, strokePaint, 1f);
    }

    private void drawShape(@NonNull Canvas canvas, @NonNull Paint fillPaint, @Nullable Paint strokePaint, float scale) {
        // A zero-sized or inverted shape is not drawn at all.
        if (this.bounds.width() <= 0f || this.bounds.height() <= 0f) {
            return;
        }
        this.shapePath.reset();

        this.insetBounds.set(this.bounds);
        // Inset by half the border width so the stroke stays within the bounds.
        this.insetBounds.inset(this.scaledBorderWidth / 2f, this.scaledBorderWidth / 2);

        // If the border is wider than the shape, the negative inset widens the rect to exactly 1
        // unit about its centre. For example, a width of -3 is inset by -4 and ends up with a
        // width of 1.
        if (this.insetBounds.width() <= 0f) {
            this.insetBounds.inset(this.insetBounds.width() - 1f, 0f);
        }
        if (this.insetBounds.height() <= 0f) {
            this.insetBounds.inset(0f, this.insetBounds.height() - 1f);
        }

        if (this.shapeType == ShapeType.CIRCLE) {
            // Corner radii of half the width and height turn the rounded rect into an ellipse.
            buildRoundedRectPath(this.insetBounds, this.insetBounds.width() / 2, this.insetBounds.height() / 2, this.shapePath);
        } else if (this.shapeType == ShapeType.SQUARE) {
            buildRoundedRectPath(this.insetBounds, 0, 0, this.shapePath);
        } else {
            throw new IllegalStateException("Shape type is not implemented: " + this.shapeType);
        }

        if (scale != 1f) {
            this.scaleMatrix.setScale(scale, scale);
            GraphicsUtils.transformPath(this.shapePath, this.scaledShapePath, this.scaleMatrix);
            if (strokePaint != null) {
                // The stroke is drawn before the fill, so the fill paints over the inner half of
                // the stroke.
                canvas.drawPath(this.scaledShapePath, strokePaint);
            }
            canvas.drawPath(this.scaledShapePath, fillPaint);
        } else {
            if (strokePaint != null) {
                canvas.drawPath(this.shapePath, strokePaint);
            }
            canvas.drawPath(this.shapePath, fillPaint);
        }
    }

    @Override
    @Nullable
    public final Annotation toAnnotation(int pageIndex, @NonNull Matrix viewToPdfMatrix, float renderScale) {
        RectF pdfBox = null;
        // The view bounds are divided by the render scale, so they are multiplied back by it
        // before mapping to PDF space. Empty bounds yield no annotation.
        if (!(this.bounds.width() <= 0f) && !(this.bounds.height() <= 0f)) {
            RectF scaledViewBox = new RectF(this.bounds);
            scaledViewBox.left *= renderScale;
            scaledViewBox.right *= renderScale;
            scaledViewBox.top *= renderScale;
            scaledViewBox.bottom *= renderScale;

            pdfBox = new RectF();
            MatrixUtils.inverseTransformRect(scaledViewBox, pdfBox, viewToPdfMatrix);
        }

        if(pdfBox == null){
            return null;
        }

        ShapeAnnotation annotation;
        if (this.shapeType == ShapeType.SQUARE) {
            annotation = new SquareAnnotation(pageIndex, pdfBox);
        } else if (this.shapeType == ShapeType.CIRCLE) {
            annotation = new CircleAnnotation(pageIndex, pdfBox);
        } else {
            return null;
        }

        annotation.setColor(this.color);
        annotation.setBorderWidth(this.strokeWidth);
        annotation.setBorderStyle(this.borderStyle);
        // A null dash array leaves the annotation's default border dashes unchanged.
        if (dashArray != null) {
            annotation.setBorderDashArray(DashArrayUtils.toNativeList(this.dashArray));
        }

        annotation.setFillColor(fillColor);
        return annotation;
    }

    @Override
    public final boolean updateFromAnnotation(@NonNull Annotation ann, @NonNull Matrix pdfToViewMatrix, float renderScale) {
        boolean hasChanged = false;

        Matrix matrix = new Matrix(pdfToViewMatrix);
        // The view bounds are stored at 1/renderScale, which is the inverse of the scaling done in
        // toAnnotation.
        matrix.postScale(1f / renderScale, 1f / renderScale);

        RectF boundingBox = ann.getBoundingBox();
        RectF annotationViewBox = new RectF();
        MatrixUtils.transformRectTo(boundingBox, annotationViewBox, matrix);

        if (!annotationViewBox.equals(this.bounds)) {
            this.bounds.set(annotationViewBox);
            // Sorting keeps left ≤ right and top ≤ bottom even when the mapping flips an axis.
            this.bounds.sort();
            // Only a change in geometry marks the item for re-rendering. Style changes are
            // reported only through the return value.
            this.state = RenderableItem.State.PENDING;
            hasChanged = true;
        }

        hasChanged |= this.color != ann.getColor() || this.fillColor != ann.getFillColor() || this.strokeWidth != ann.getBorderWidth() || this.borderStyle != ann.getBorderStyle() || (dashArray != null ? !dashArray.equals(ann.getBorderDashArray()) : ann.getBorderDashArray() != null);
        this.color = ann.getColor();
        this.fillColor = ann.getFillColor();
        this.strokeWidth = ann.getBorderWidth();
        this.borderStyle = ann.getBorderStyle();
        this.dashArray = ann.getBorderDashArray();

        return hasChanged;
    }

    @Override
    public final void updateDrag(@NonNull PointF drag, @NonNull Matrix viewToPdfMatrix, float scale) {
        if (this.downX == -1.0f || this.downY == -1.0f) {
            this.downX = drag.x;
            this.downY = drag.y;
            return;
        }

        // The minimum drag size is the larger of a 32-unit handle and twice the border width, both
        // converted to PDF units and divided by the scale.
        final float resizeHandleSizeInPDF = MatrixUtils.transformDistance(32f, viewToPdfMatrix) / scale;
        final float minShapeDragSize = Math.max(MatrixUtils.transformDistance(this.strokeWidth, viewToPdfMatrix) / scale * 2, resizeHandleSizeInPDF);

        // If the user reverses the resize direction in a way that makes the shape drag size smaller
        // than a minimum threshold, then don't update the annotation's bounds any further.
        if (Math.abs(drag.x - this.downX) >= minShapeDragSize && Math.abs(drag.y - this.downY) >= minShapeDragSize) {
            this.bounds.set(this.downX, this.downY, drag.x, drag.y);
            this.bounds.sort();
            this.hasChanged = true;
        } else if (!this.hasChanged) {
            // If the shape was never dragged to a larger size, create the shape with the
            // minimum size in the drag direction.
            final float horizontalDirection = (drag.x - this.downX) / Math.abs(drag.x - this.downX);
            final float verticalDirection = (drag.y - this.downY) / Math.abs(drag.y - this.downY);
            this.bounds.set(this.downX, this.downY, this.downX + (horizontalDirection * minShapeDragSize), this.downY + (verticalDirection * minShapeDragSize));
            this.bounds.sort();
            this.hasChanged = true;
        }
    }
}
