package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

/**
 * Base class to manage measuring and layouting of PageLayout children.
 */
public abstract class PageLayoutGroup extends ViewGroup {

    private final @NonNull Matrix matrix = new Matrix();

    public PageLayoutGroup(Context context) {
        this(context, null);
    }

    public PageLayoutGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLayoutGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PageLayoutGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Compute the matrix that should be used to transform the pdf coordinate system to the
     * UI coordinates.
     *
     * @return The backing matrix with updated content.
     */
    @NonNull
    public abstract Matrix computeMatrix(@Nullable Matrix out);

    /**
     * @return The current zoom scale.
     */
    public abstract float getZoomScale();

    /**
     * @return The page rect in the pdf coordinate system.
     */
    public abstract RectF getPdfRect();

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // The shared matrix is recomputed before measuring so FIT children are sized from the
        // current zoom and scroll.
        computeMatrix(matrix);
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final LayoutParams lp = child.getLayoutParams();

        if (lp instanceof PageLayoutParams) {
            final PageLayoutParams plp = (PageLayoutParams) lp;
            final PageRect pr = plp.pageRect;

            final int childWidth;
            final int childHeight;

            // An explicit pageSize takes precedence over the page rect, whatever the layout mode.
            if (plp.pageSize != null) {
                childWidth = (int) plp.pageSize.width;
                childHeight = (int) plp.pageSize.height;
            } else {
                // Only FIT children follow the matrix; FILL children keep whatever screen rect was
                // last stored.
                if (plp.layoutMode == PageLayoutParams.LayoutMode.FIT) {
                    pr.updateScreenRect(matrix);
                }
                // The casts truncate toward zero, so a 10.7 px wide rect measures as 10 px.
                childWidth = (int) pr.getScreenRect().width();
                childHeight = (int) pr.getScreenRect().height();
            }

            final int widthMeasureSpec =
                    getChildMeasureSpec(parentWidthMeasureSpec, 0, childWidth);
            final int heightMeasureSpec =
                    getChildMeasureSpec(parentHeightMeasureSpec, 0, childHeight);

            child.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // If the laid out component wasn't specifically requested to be laid out via a
            // PageLayoutParams instance, we will measure it as a normal ViewGroup.
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are measured again at layout time, bounded by this group's own measured size,
        // so their positions follow the latest matrix.
        final int widthSpec =
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        final int heightSpec =
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        measureChildren(widthSpec, heightSpec);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);

            final LayoutParams lp = child.getLayoutParams();

            final int left;
            final int top;
            final int right;
            final int bottom;

            if (lp instanceof PageLayoutParams) {
                final PageLayoutParams plp = (PageLayoutParams) lp;
                if (plp.layoutMode == PageLayoutParams.LayoutMode.FIT) {
                    plp.pageRect.updateScreenRect(matrix);
                }
                final RectF screenRect = plp.pageRect.getScreenRect();
                final int centerX = (int) screenRect.centerX();
                final int centerY = (int) screenRect.centerY();
                // Integer halving drops an odd pixel, so a child 11 px wide at centerX 50 spans 45
                // to 55, which is 10 px.
                final int halfWidth = child.getMeasuredWidth() / 2;
                final int halfHeight = child.getMeasuredHeight() / 2;
                left = centerX - halfWidth;
                top = centerY - halfHeight;
                right = centerX + halfWidth;
                bottom = centerY + halfHeight;
            }
            // If the laid out component hasn't been requested to be laid out specifically, we will do
            // a standard ViewGroup layout operation (and start from the view's 0,0 position.)
            else {
                left = 0;
                top = 0;
                right = child.getMeasuredWidth();
                bottom = child.getMeasuredHeight();
            }

            child.layout(left, top, right, bottom);
        }
    }

    /**
     * A subtype of {@link LayoutParams} for views placed on PDF pages.
     */
    public static final class PageLayoutParams extends LayoutParams {

        /**
         * The PDF position of this view in PDF coords.<br>
         */
        @NonNull public final PageRect pageRect;

        /**
         * The layout mode of this view.
         */
        public int layoutMode;

        /**
         * If non-null, this size will be used for this component instead of the pageRect.
         */
        @Nullable public Size pageSize;

        private PageLayoutParams(@NonNull PageRect pageRect,
                @NonNull int layoutMode) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.pageRect = pageRect;
            this.layoutMode = layoutMode;
        }

        /**
         * Creates a new PageLayoutParams instance with the given position provided in PDF space.
         */
        public PageLayoutParams(@NonNull RectF pdfRect, int layoutMode) {
            this(new PageRect(pdfRect), layoutMode);
        }

        /**
         * Creates a PDF layout component with an empty page rect.
         */
        public PageLayoutParams() {
            // The default uses an empty page rect in FIT mode.
            this(new PageRect(), LayoutMode.FIT);
        }

        public static final class LayoutMode {
            protected LayoutMode() {}

            public static final int FIT = 1;

            public static final int FILL = 2;

            private static final int[] VALUES = {
                    FIT, FILL
            };
        }
    }
}
