package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.LineEndType;

/**
 * Factory class which enables creation of {@link LineEndType} specific {@link Path}s.
 */
final class LineEndPathFactory {
  /**
   * Computes {@code delta * width + defaultValue}, guarding against the case where
   * {@code start} equals {@code end}.
   *
   * @param start Start anchor.
   * @param end End anchor.
   * @param width Width that the delta will be multiplied with.
   * @param delta An already normalized offset delta from the {@code start} anchor.
   * @param defaultValue The value added to the scaled delta.
   * @return The computed value, or 0 if both anchors are equal.
   */
  static float safeLerp(@NonNull PointF start, @NonNull PointF end, float width, float delta, float defaultValue) {
    // Equal anchors mean no direction exists, so 0 is returned instead of the offset.
    if (start.equals(end)) {
      // Anchors are equal, but we have been requested to render something in between.
      return 0.0f;
    }

    return delta * width + defaultValue;
  }

  /**
   * Creates a {@link Path} of the specified {@link LineEndType}. {@code size} can be used to
   * customize the size of the {@link LineEndType}.
   *
   * @param type Type of the {@link LineEndType}.
   * @param strokeWidth Specifies the width of the stroke relative to the {@code size}.
   * @param size Specifies the custom size of the {@link LineEndType}.
   * @param output Specifies the output {@link Path} instance which should be used. Can be null to force a new allocation.
   * @param temporaryMatrix Specifies the temporary {@link Matrix} instance which should be used as a scratch buffer for rotations.
   *                        Can be null to force a new allocation.
   */
  @NonNull
  static Path createLineEndPath(@NonNull LineEndType type, float strokeWidth, float size,
      @Nullable Path output, @Nullable Matrix temporaryMatrix) {
    // Create a new path instance if none is present.
    if (output == null) {
      output = new Path();
    } else {
      // Make sure we don't render the previous end path.
      output.reset();
    }

    // The arrow tip is pushed forward by half the stroke width so the stroke's thickness does not
    // show past the tip.
    float halfLineWidth = 0.5f * strokeWidth;
    float size050 = 0.5f * size;

    // Shapes are built pointing along +x with the line end at the origin; callers rotate and
    // translate them into place.
    switch (type) {
      case OPEN_ARROW:
        // Returning to the tip after the lower wing traces a V with no base, so close() adds no
        // visible edge.
        output.moveTo(-size, size050);
        output.lineTo(halfLineWidth, 0.0f);
        output.lineTo(-size, -size050);
        output.lineTo(halfLineWidth, 0.0f);
        output.close();
        break;
      case REVERSE_OPEN_ARROW:
        output.moveTo(size, size050);
        output.lineTo(halfLineWidth, 0.0f);
        output.lineTo(size, -size050);
        output.lineTo(halfLineWidth, 0.0f);
        output.close();
        break;


      case CLOSED_ARROW:
        output.moveTo(-size, size050);
        output.lineTo(halfLineWidth, 0);
        output.lineTo(-size, -size050);
        output.close();
        break;

      case REVERSE_CLOSED_ARROW:
        output.moveTo(0, 0);
        output.lineTo(size, size050);
        output.lineTo(size, -size050);
        output.close();
        break;


      case SQUARE:
        // Size-by-size box spanning x from -size to 0, centered on the line axis.
        RectF rect = new RectF(-size, -size050, 0, -size050 + size);
        output.moveTo(rect.left, rect.top);
        output.lineTo(rect.right, rect.top);
        output.lineTo(rect.right, rect.bottom);
        output.lineTo(rect.left, rect.bottom);
        output.close();
        break;

      case CIRCLE:
        RectF ovalRect = new RectF(-size, -size050, 0, -size050 + size);
        // Corner radii of half the width and height turn the square into a full circle.
        output.addRoundRect(ovalRect, ovalRect.width() / 2, ovalRect.height() / 2, Path.Direction.CW);
        break;

      case DIAMOND:
        output.moveTo(-size, 0);
        output.lineTo(-size050, -size050 + size);
        output.lineTo(0, 0);
        output.lineTo(-size050, -size050);
        output.close();
        break;

      case SLASH:
        // A vertical bar of length size, tilted 30 degrees and then moved forward by half the
        // stroke width.
        output.moveTo(0, -size050);
        output.lineTo(0, size050);

        if (temporaryMatrix == null) {
          temporaryMatrix = new Matrix();
        }

        // setRotate replaces any earlier contents, so a reused scratch matrix needs no reset.
        temporaryMatrix.setRotate(30);
        temporaryMatrix.postTranslate(halfLineWidth, 0);
        output.transform(temporaryMatrix);
        break;

      case BUTT:
        output.moveTo(0, size050);
        output.lineTo(0, -size050);
        break;

      case NONE:
      default:
        // Do nothing.
        break;
    }

    // Reverse open and closed arrows are drawn with an offset of {@code size}.
    boolean shouldFixStartAnchorOffset = (type == LineEndType.REVERSE_OPEN_ARROW || type == LineEndType.REVERSE_CLOSED_ARROW);
    if (shouldFixStartAnchorOffset) {
      if (temporaryMatrix == null) {
        temporaryMatrix = new Matrix();
      }

      // Translate by negative size as the end is anchored towards the real end anchor.
      temporaryMatrix.setTranslate(-size, 0.0f);
      output.transform(temporaryMatrix);
    }

    return output;
  }
}
