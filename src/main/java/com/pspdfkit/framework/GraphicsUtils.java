package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Static helpers for color filters, rect fitting, path transforms and tinting the text caret and
 * selection handles of a TextView.
 */
public final class GraphicsUtils {

    @Nullable
    public static ColorFilter createColorFilter(boolean grayscale, boolean inverted) {
        // With neither flag set no filter is needed, so callers get null rather than an identity
        // filter.
        if (!inverted && !grayscale) {
            return null;
        }

        ColorMatrix matrix;
        // Each output channel is 255 minus the weighted luminance, so white maps to black and mid
        // tones stay gray; alpha passes through unchanged.
        if (inverted && grayscale) {
            matrix = new ColorMatrix(new float[]{
                    -0.30f, -0.59f, -0.11f, 0, 255,
                    -0.30f, -0.59f, -0.11f, 0, 255,
                    -0.30f, -0.59f, -0.11f, 0, 255,
                    0, 0, 0, 1, 0
            });
        } else if (inverted) {
            // Each color channel becomes 255 minus itself; alpha is kept as is.
            matrix = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0
            });
        } else if (grayscale) {
            matrix = grayscaleMatrix();
        } else {
            // This branch is never reached, since the early return already handles the case with
            // neither flag set.
            matrix = new ColorMatrix();
        }
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Creates a color matrix for conversion to grayscale with this formula:
     * <p>
     * <pre>
     * 0.30 * r + 0.59 * g + 0.11 * b
     * </pre>
     *
     * @return Grayscale color matrix.
     */
    public static ColorMatrix grayscaleMatrix() {
        return new ColorMatrix(new float[]{
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Modifies the given {@link RectF} so it either fits fully inside the specified container or,
     * if it's bigger than the container, is centered over the range from zero to the container's
     * width or height.
     *
     * @param rect the rect to be modified.
     * @param container the rect of the container.
     */
    public static void fitInside(@NonNull RectF rect, @NonNull RectF container) {
        // An undersized rect is only shifted, never resized, so its width and height are kept. The
        // left check runs first; if the rect fits, the right check cannot undo it.
        if (rect.width() <= container.width()) {
            if (rect.left < container.left) {
                float diff = container.left - rect.left;
                rect.left = container.left;
                rect.right += diff;
            }
            if (rect.right > container.right) {
                float diff = rect.right - container.right;
                rect.right = container.right;
                rect.left -= diff;
            }
        } else {
            // An oversized rect is centered over 0..container width, not over
            // container.left..right. For example a rect 120 wide in a container 100 wide becomes
            // -10..110.
            float diff = (rect.width() - container.width()) / 2.0f;
            rect.left = -diff;
            rect.right = container.width() + diff;
        }
        if (rect.height() <= container.height()) {
            if (rect.top < container.top) {
                float diff = container.top - rect.top;
                rect.top = container.top;
                rect.bottom += diff;
            }
            if (rect.bottom > container.bottom) {
                float diff = rect.bottom - container.bottom;
                rect.bottom = container.bottom;
                rect.top -= diff;
            }
        } else {
            float diff = (rect.height() - container.height()) / 2.0f;
            rect.top = -diff;
            rect.bottom = container.height() + diff;
        }
    }

    /**
     * Modifies the given {@link RectF} so it either fits fully inside the specified container or,
     * if it's bigger than the container, is centered over the range from zero to the container's
     * width or height. This is similar to {@link GraphicsUtils#fitInside(RectF, RectF)}
     * but for rects whose top is greater than their bottom.
     *
     * @param rect the rect to be modified.
     * @param container the rect of the container.
     */
    public static void fitInsideInverted(@NonNull RectF rect, @NonNull RectF container) {
        if (rect.width() <= container.width()) {
            if (rect.left < container.left) {
                float diff = container.left - rect.left;
                rect.left = container.left;
                rect.right += diff;
            }
            if (rect.right > container.right) {
                float diff = rect.right - container.right;
                rect.right = container.right;
                rect.left -= diff;
            }
        } else {
            float diff = (rect.width() - container.width()) / 2.0f;
            rect.left = -diff;
            rect.right = container.width() + diff;
        }
        // Here top is the larger value, so the height is measured as top minus bottom, and the
        // shifts run in the opposite direction to fitInside.
        if (rect.top - rect.bottom <= container.top - container.bottom) {
            if (rect.top > container.top) {
                float diff = rect.top - container.top;
                rect.top = container.top;
                rect.bottom -= diff;
            }
            if (rect.bottom < container.bottom) {
                float diff = container.bottom - rect.bottom;
                rect.bottom = container.bottom;
                rect.top += diff;
            }
        } else {
            // Example: rect height 120 and container height 100 give diff 10, so top becomes 110
            // and bottom becomes -10.
            float diff = ((rect.top - rect.bottom) - (container.top - container.bottom)) / 2.0f;
            rect.top = (container.top - container.bottom) + diff;
            rect.bottom = -diff;
        }
    }

    @NonNull
    public static PointF centerOf(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Each edge is offset by the matching edge of sizeIncrement, so a rect with negative left and
     * positive right grows on both sides.
     */
    public static void add(@NonNull RectF rect, @NonNull RectF sizeIncrement) {
        rect.left += sizeIncrement.left;
        rect.top += sizeIncrement.top;
        rect.right += sizeIncrement.right;
        rect.bottom += sizeIncrement.bottom;
    }

    @NonNull
    public static RectF centeredRect(float cx, float cy, float width, float height) {
        // Top is the center plus half the height, so the result is inverted (top > bottom), which
        // matches fitInsideInverted.
        return new RectF(cx - width / 2, cy + height / 2, cx + width / 2, cy - height / 2);
    }

    public static void transformPath(@NonNull Path path, @NonNull Path dst, @NonNull Matrix matrix) {
        dst.set(path);
        dst.transform(matrix);
    }

    // Hidden TextView caret and handle drawables accessors.

    private static HashMap<String, Field> fieldCache;

    /**
     * The cache is keyed by field name alone, not by class, so the same name looked up on two
     * different classes returns whichever Field was cached first. It is not synchronized.
     */
    @NonNull
    private static Field getCachedField(@NonNull String fieldName, @NonNull Class<?> clazz) throws NoSuchFieldException {
        if (fieldCache == null) {
            fieldCache = new HashMap<>();
        }
        Field field = fieldCache.get(fieldName);
        if (field == null) {
            field = clazz.getDeclaredField(fieldName);
            fieldCache.put(fieldName, field);
        }
        return field;
    }

    public static void tintSelectHandles(@NonNull TextView textView, @ColorInt int color) {
        try {
            Field mEditorField = getCachedField("mEditor", TextView.class);
            if (!mEditorField.isAccessible())
                mEditorField.setAccessible(true);

            Object editor = mEditorField.get(textView);
            Class editorClass = editor.getClass();

            // Handle fields and resource fields are paired by index, so both arrays must keep the
            // same order.
            final String[] fieldNames = {"mSelectHandleLeft", "mSelectHandleRight", "mSelectHandleCenter"};
            // Resource id fields on TextView for each handle, in the same order
            final String[] resFieldNames = {"mTextSelectHandleLeftRes", "mTextSelectHandleRightRes", "mTextSelectHandleRes"};
            for (int fieldIndex = 0; fieldIndex < fieldNames.length; ++fieldIndex) {
                final String fieldName = fieldNames[fieldIndex];
                Field handleField = getCachedField(fieldName, editorClass);
                if (!handleField.isAccessible()) {
                    handleField.setAccessible(true);
                }
                // A handle drawable may not have been created yet; in that case it is loaded from
                // the resource id stored on the TextView, so the tint still applies.
                Drawable handleDrawable = (Drawable) handleField.get(editor);
                if (handleDrawable == null) {
                    final String resFieldName = resFieldNames[fieldIndex];
                    Field resField = getCachedField(resFieldName, TextView.class);
                    if (!resField.isAccessible()) {
                        resField.setAccessible(true);
                    }
                    int resource = resField.getInt(textView);
                    handleDrawable = ContextCompat.getDrawable(textView.getContext(), resource);
                }
                if (handleDrawable != null) {
                    // Make drawable play nice with caching,
                    handleDrawable = handleDrawable.mutate();
                    // and give it a nice tint.
                    handleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    // All changes done, now just updating the field.
                    handleField.set(editor, handleDrawable);
                }
            }
        } catch (IllegalAccessException iae) {
        } catch (NoSuchFieldException nsfe) {
        }
    }

    public static void tintCursor(@NonNull TextView textView, @ColorInt int color) {
        try {

            // get a reference to the resource id
            Field drawableResourceField = getCachedField("mCursorDrawableRes", TextView.class);
            // The reflection below reads private TextView and Editor fields; if any field is
            // absent, the exceptions are swallowed and the cursor keeps its default look.
            drawableResourceField.setAccessible(true);
            int drawableResource = drawableResourceField.getInt(textView);

            // get a reference to the editor
            Field editorField = getCachedField("mEditor", TextView.class);
            editorField.setAccessible(true);
            Object editor = editorField.get(textView);

            // get a reference to the actual cursor drawable
            Field drawableField = getCachedField("mCursorDrawable", editor.getClass());
            drawableField.setAccessible(true);

            // create two cursor drawables from the resource and tint them
            Drawable[] drawables = {
                    ContextCompat.getDrawable(textView.getContext(), drawableResource),
                    ContextCompat.getDrawable(textView.getContext(), drawableResource)
            };
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // finally set the drawables
            drawableField.set(editor, drawables);
        } catch (IllegalAccessException iae) {
        } catch (NoSuchFieldException nsfe) {
        }
    }

    @ColorInt
    public static int adjustColor(@ColorInt int color, boolean grayscale, boolean inverted) {
        int result = color;
        if (inverted) {
            // Flips the RGB bits and leaves alpha untouched. For example 0xFF102030 becomes
            // 0xFFEFDFCF.
            result ^= 0xffffff;
        }
        if (grayscale) {
            // Uses the same 30/59/11 weights as grayscaleMatrix in integer percent, so the value
            // stays within 0..255. Inversion runs first, which matches the combined matrix.
            int average = (Color.red(result) * 30 + Color.green(result) * 59 + Color.blue(result) * 11) / 100;
            result = Color.argb(Color.alpha(result), average, average, average);
        }
        return result;
    }
}
