package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Colour swatches to pick a colour from: all on one row (for a container that scrolls them), or on
 * as many rows as the width needs. The selection indicator marks the swatch of the selected colour.
 */
@SuppressLint("ViewConstructor")
public class ColorPickerView extends ViewGroup {

    /** Told of the colour of a tapped swatch. */
    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView colorPicker, @ColorInt int color);
    }

    @NonNull private final int[] colors;
    private final boolean singleRow;
    /** The width and height of a swatch with the space around it. */
    private final int cellSize;
    @Nullable private OnColorPickedListener listener;
    private boolean showSelectionIndicator;
    @ColorInt private int selectedColor;

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean singleRow) {
        super(context);
        this.colors = colors;
        this.singleRow = singleRow;
        this.cellSize = ViewUtils.dpToPx(context, 40);
        for (final int color : colors) {
            final ImageView swatch = new ImageView(context);
            swatch.setBackground(new CheckableCircleDrawable(context, ColorHelper.getDarkOverlayColor(color), color, 14, 16));
            swatch.setScaleType(ImageView.ScaleType.CENTER);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedColor(color);
                    if (listener != null) {
                        listener.onColorPicked(ColorPickerView.this, color);
                    }
                }
            });
            addView(swatch);
        }
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        updateSelection();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        updateSelection();
    }

    /** A dot in a colour readable on the swatch marks the selected one. */
    private void updateSelection() {
        for (int i = 0; i < colors.length; i++) {
            final ImageView swatch = (ImageView) getChildAt(i);
            final boolean selected = showSelectionIndicator && colors[i] == selectedColor;
            swatch.setSelected(selected);
            if (selected) {
                final GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.alpha(colors[i]) == 0 ? Color.BLACK : ColorHelper.getReadableForegroundColor(getContext(), colors[i]));
                dot.setSize(cellSize / 5, cellSize / 5);
                swatch.setImageDrawable(dot);
            } else {
                swatch.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int perRow = swatchesPerRow(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec));
        final int rows = perRow == 0 ? 0 : (colors.length + perRow - 1) / perRow;
        final int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        final int width = singleRow ? colors.length * cellSize : resolveSize(perRow * cellSize, widthMeasureSpec);
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), rows * cellSize + getPaddingTop() + getPaddingBottom());
    }

    private int swatchesPerRow(int width, int mode) {
        if (singleRow || mode == MeasureSpec.UNSPECIFIED) {
            return colors.length;
        }
        return Math.max(1, Math.min(colors.length, (width - getPaddingLeft() - getPaddingRight()) / cellSize));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int perRow = swatchesPerRow(r - l, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final int left = getPaddingLeft() + (i % perRow) * cellSize;
            final int top = getPaddingTop() + (i / perRow) * cellSize;
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
