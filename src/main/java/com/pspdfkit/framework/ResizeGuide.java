package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;

/**
 * State management for resize guide interactions.
 */
public final class ResizeGuide {

    /** The view which draws the resize guide. */
    @NonNull
    final AnnotationSelectionView view;
    /**
     * Reused Rect, allocated once so drawing does not allocate per frame.
     */
    @NonNull
    final Rect bounds = new Rect();

    /** The resize guide snap allowance taken from the configuration. */
    @FloatRange(from = 0)
    final float resizeSnapAllowance;
    /** The guide snap distance taken from the annotation theme. */
    @FloatRange(from = 0)
    final float guideSnapDistance;

    /** Paint used for drawing the guide path. */
    @NonNull
    final Paint paint;

    /**
     * Pixel offsets, both starting at zero.
     */
    int offsetX = 0, offsetY = 0;

    /** The current resize state. */
    @NonNull
    RectPair resizeState = new RectPair();

    /** The current resize handle, cleared on reset. */
    @Nullable
    AnnotationSelectionView.ResizeHandle handle;

    /** The current guide path, cleared on reset. */
    @Nullable
    Path guidePath;

    /**
     * Anchors used for resize guide paths.
     */
    static final class ResizeGuideAnchor {
        /** No anchor used. */
        public static final int NONE = 0x00000001;

        /** Anchor a horizontal only input. */
        public static final int HORIZONTAL = 0x00000002;
        /** Anchor a vertical only input. */
        public static final int VERTICAL = 0x00000003;

        /** Anchor for diagonal inputs TOP_LEFT and BOTTOM_RIGHT. */
        public static final int DIAGONAL_MAIN = 0x00000004;
        /** Anchor for diagonal inputs TOP_RIGHT and BOTTOM_LEFT. */
        public static final int DIAGONAL_ANTI = 0x00000005;

        /**
         * Order matches the constant values 1 to 5; values() hands out a copy so callers cannot
         * change this array.
         */
        private static final int[] VALUES = {NONE, HORIZONTAL, VERTICAL, DIAGONAL_MAIN, DIAGONAL_ANTI};

        /** Returns all anchor values. */
        public static int[] values() {
            return VALUES.clone();
        }

        /** Default constructor. */
        protected ResizeGuideAnchor() {
        }
    }

    /**
     * Reads the snap allowance and dash intervals from the configuration and the colour, stroke
     * width and snap distance from the annotation theme, once at construction.
     */
    public ResizeGuide(
            @NonNull AnnotationSelectionView view,
            @NonNull PdfConfiguration configuration) {

        final AnnotationThemeConfiguration theme = ThemeConfigurations.getAnnotationThemeConfiguration();

        this.view = view;
        this.resizeSnapAllowance = configuration.getResizeGuideSnapAllowance();

        this.guideSnapDistance = theme.guideSnapDistance;

        this.paint = new Paint();
        paint.setColor(theme.guideColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(theme.guideStrokeWidth);

        // DashPathEffect needs a float array, so the configured intervals are copied one by one;
        // the platform requires at least two entries.
        final float[] intervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = configuration.getGuideLineIntervals().get(i);
        }

        paint.setPathEffect(new DashPathEffect(intervals, 0f));
    }

    /**
     * Resets the resize guide state.
     */
    public final void reset() {
        // Clearing the handle and path, then invalidating, makes the next draw show no guide.
        handle = null;
        guidePath = null;

        view.invalidate();
    }

    /**
     * Limits the resize rect to the view rect for the given resize handle.
     *
     * Function returns <code>true</code> if the resizeRect was changed.
     */
    static boolean updateResizeRect(
            @NonNull AnnotationSelectionView.ResizeHandle resizeHandle,
            @NonNull RectPair resizeRename,
            @NonNull RectF viewRect) {
        // Stays false when no clamp applies, including when the handle matches no case.
        boolean updated = false;

        // first holds the original rect and second receives the clamped deltas; the pair is
        // changed in place.
        final RectF old = resizeRename.first;
        final RectF resizeRect = resizeRename.second;

        switch (resizeHandle) {
            case TOP_LEFT: {
                // Move the top left corner along the diagonal through the top left and
                // bottom right corners to where it meets the top edge of the view.
                if (resizeRename.top() > viewRect.top) {
                    // Intersects the main diagonal (top left to bottom right) with the horizontal
                    // line at the view's top edge, so the clamped corner keeps the rect's aspect
                    // ratio.
                    PointF topLeftPoint = MathUtils.lineIntersection(
                            resizeRename.left(), resizeRename.top(),
                            resizeRename.right(), resizeRename.bottom(),
                            viewRect.left, viewRect.top, viewRect.right, viewRect.top);

                    // The stored values are deltas from the original rect, not absolute
                    // coordinates: with old.top 100 and the intersection at y 40, top becomes -60.
                    resizeRect.top = topLeftPoint.y - old.top;
                    resizeRect.left = topLeftPoint.x - old.left;
                    updated = true;
                }
                break;
            }

            case BOTTOM_RIGHT: {
                // Move the bottom right corner along the diagonal through the top left and
                // bottom right corners to where it meets the bottom edge of the view.
                if (resizeRename.bottom() < viewRect.bottom) {
                    PointF bottomRightPoint = MathUtils.lineIntersection(resizeRename.left(), resizeRename.top(),
                            resizeRename.right(), resizeRename.bottom(),
                            viewRect.left, viewRect.bottom, viewRect.right, viewRect.bottom);

                    resizeRect.bottom = bottomRightPoint.y - old.bottom;
                    resizeRect.right = bottomRightPoint.x - old.right;
                    updated = true;
                }
                break;
            }

            case TOP_RIGHT: {
                // Move the top right corner along the diagonal through the top right and
                // bottom left corners to where it meets the top edge of the view.
                if (resizeRename.top() > viewRect.top) {
                    // The anti-diagonal runs from top right to bottom left; intersecting it with
                    // the view's top edge clamps this corner while keeping the rect's proportions.
                    final PointF topRightPoint = MathUtils.lineIntersection(
                            resizeRename.right(), resizeRename.top(),
                            resizeRename.left(), resizeRename.bottom(),
                            viewRect.left, viewRect.top,
                            viewRect.right, viewRect.top);

                    resizeRect.top = topRightPoint.y - old.top;
                    resizeRect.right = topRightPoint.x - old.right;
                    updated = true;

                }
                break;
            }

            case BOTTOM_LEFT: {
                // Move the bottom left corner along the diagonal through the top right and
                // bottom left corners to where it meets the bottom edge of the view.
                if (resizeRename.bottom() < viewRect.bottom) {
                    final PointF bottomLeftPoint = MathUtils.lineIntersection(
                            resizeRename.right(), resizeRename.top(),
                            resizeRename.left(), resizeRename.bottom(),
                            viewRect.left, viewRect.bottom, viewRect.right, viewRect.bottom);

                    resizeRect.bottom = bottomLeftPoint.y - old.bottom;
                    resizeRect.left = bottomLeftPoint.x - old.left;
                    updated = true;

                }
                break;
            }

            // Center handles fall through to one shared branch that checks all four sides, not
            // just the side the handle moves.
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case TOP_CENTER:
            case BOTTOM_CENTER: {
                // The center resize inputs are simply delta changes on the side they affect,
                // we calculate whether a delta change on each side is possible and apply all of them.
                if (resizeRename.top() > viewRect.top) {
                    // Each side is clamped independently, so more than one side can change in a
                    // single call even though a center handle moves only one side.
                    resizeRect.top = viewRect.top - old.top;
                    updated = true;
                }
                if (resizeRename.bottom() < viewRect.bottom) {
                    resizeRect.bottom = viewRect.bottom - old.bottom;
                    updated = true;
                }
                if (resizeRename.left() < viewRect.left) {
                    resizeRect.left = viewRect.left - old.left;
                    updated = true;
                }
                if (resizeRename.right() > viewRect.right) {
                    resizeRect.right = viewRect.right - old.right;
                    updated = true;
                }
                break;
            }
        }

        return updated;
    }

    /**
     * Converts a <code>ResizeHandle</code> into an ResizeGuideAnchor.
     */
    @NonNull
    static int anchorForHandle(@Nullable AnnotationSelectionView.ResizeHandle resizeHandle) {
        // A null handle means no resize is in progress, so no anchor applies.
        if (resizeHandle == null) {
            return ResizeGuideAnchor.NONE;
        }

        switch (resizeHandle) {
            case CENTER_LEFT:
            case CENTER_RIGHT: {
                return ResizeGuideAnchor.HORIZONTAL;
            }
            case TOP_CENTER:
            case BOTTOM_CENTER: {
                return ResizeGuideAnchor.VERTICAL;
            }
            case TOP_LEFT:
            case BOTTOM_RIGHT: {
                return ResizeGuideAnchor.DIAGONAL_MAIN;
            }
            case TOP_RIGHT:
            case BOTTOM_LEFT: {
                return ResizeGuideAnchor.DIAGONAL_ANTI;
            }
        }

        // Reached only if a handle falls outside every case above.
        return ResizeGuideAnchor.NONE;
    }
}
