/*
 * Builds a labelled colour picker for a property inspector: a vertical stack with a text label
 * above a swatch grid, the selected colour marked. Picks go to the listener given at construction,
 * with this view as the source. createLabel also makes the labels of the line end and slider
 * pickers, so all three share one text style.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * An inspector picker of a colour: its label above the swatches, the selected colour marked.
 */
@SuppressLint("ViewConstructor")
public class ColorPickerInspectorView extends LinearLayout implements PropertyInspectorView {

    /** Told of the picked colour. */
    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    public ColorPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull int[] colors, @ColorInt int selectedColor,
                                    @Nullable final ColorPickerListener listener) {
        super(context);
        setOrientation(VERTICAL);
        addView(createLabel(context, label));
        // false is the singleRow argument, so the swatches may wrap over several rows.
        final ColorPickerView picker = new ColorPickerView(context, colors, false);
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        // Side padding lines the swatches up with the label's text. Top padding is zero so the
        // grid sits right under the label, and the bottom padding separates this item from the
        // next.
        picker.setPadding(style.padding, 0, style.padding, style.verticalPadding);
        picker.setShowSelectionIndicator(true);
        picker.setSelectedColor(selectedColor);
        picker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerView colorPicker, @ColorInt int color) {
                // The listener is captured once at construction; if it was null, picks reach no
                // one.
                if (listener != null) {
                    listener.onColorPicked(ColorPickerInspectorView.this, color);
                }
            }
        });
        addView(picker);
    }

    /** The label of an inspector picker, one item high, in the inspector's text style. */
    @NonNull
    static TextView createLabel(@NonNull Context context, @NonNull String label) {
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        final TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(style.textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        // A minimum height rather than a fixed one, so the label is at least one item high but can
        // grow.
        labelView.setMinHeight(style.itemHeight);
        labelView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        labelView.setPadding(style.padding, 0, style.padding, 0);
        return labelView;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
