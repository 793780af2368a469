/*
 * Builds a vertical stack of rows of circle views, one circle per given colour, and stores each
 * circle's colour as its tag. Every change of state goes through update(): construction,
 * setSelectedColor, setShowSelectionIndicator and a tap. update() redraws each circle's background
 * from its tag and the current selection. A tap records its circle's colour as the selection
 * before the listener is told.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour circles to pick a colour from: in one row, or in rows of six. With the selection
 * indicator shown, the picked colour's circle has a ring.
 */
public class ColorPickerView extends LinearLayout implements View.OnClickListener {

    /** Hears the colour picked. */
    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView colorPicker, @ColorInt int color);
    }

    private static final int COLORS_PER_ROW = 6;

    @Nullable private OnColorPickedListener listener;
    @Nullable private Integer selectedColor;
    private boolean showSelectionIndicator;
    /**
     * Stroke width of the selection ring, 3dp converted to pixels once in the constructor.
     */
    private final int ringWidth;

    /** @param singleRow all colours in one row; else rows of six. */
    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean singleRow) {
        super(context);
        ringWidth = ViewUtils.dpToPx(context, 3);
        setOrientation(VERTICAL);
        int size = ViewUtils.dpToPx(context, 36);
        int margin = ViewUtils.dpToPx(context, 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts with the first colour and, unless singleRow is set, with every
            // sixth one after it. For example, 14 colours give rows of 6, 6 and 2.
            if (row == null || (!singleRow && i % COLORS_PER_ROW == 0)) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                addView(row);
            }
            View circle = new View(context);
            // The tag is the only record of the circle's colour; update and onClick both read it
            // back from here.
            circle.setTag(colors[i]);
            circle.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(circle, params);
        }
        // Draws every circle once before any selection exists, so each starts with the thin grey
        // edge.
        update();
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        update();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        update();
    }

    @Override
    public void onClick(View v) {
        // The selection is set and redrawn before the listener runs, so the listener sees the ring
        // already moved.
        selectedColor = (Integer) v.getTag();
        update();
        if (listener != null) {
            listener.onColorPicked(this, selectedColor);
        }
    }

    private void update() {
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout row = (LinearLayout) getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View circle = row.getChildAt(i);
                int color = (Integer) circle.getTag();
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(color);
                // The ring appears only when the indicator is on and the colours match; every
                // other circle gets a 1-pixel light grey edge. Each update builds a new drawable
                // for each circle.
                boolean ring = showSelectionIndicator && selectedColor != null && selectedColor == color;
                drawable.setStroke(ring ? ringWidth : 1, ring ? Color.DKGRAY : Color.LTGRAY);
                circle.setBackground(drawable);
                // The selected state follows the colour match even while the indicator is hidden.
                circle.setSelected(selectedColor != null && selectedColor == color);
            }
        }
    }
}
