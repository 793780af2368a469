/*
 * Wraps a swatch picker in a frame so it can fill a property inspector page on its own, with no
 * label. The constructor builds the picker with the given colours and selection. Each pick the
 * picker reports is passed on, with this view as the source, to whatever listener is set at that
 * moment.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.ColorPickerView;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * An inspector picker of a colour that has the inspector to itself: the swatches without a label
 * (on one row when {@code singleRow}), the selected colour marked.
 */
@SuppressLint("ViewConstructor")
public class ColorPickerInspectorDetailView extends FrameLayout implements PropertyInspectorView {

    /** Told of the picked colour. */
    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color);
    }

    /**
     * Read at each pick rather than captured at construction, so a listener set or cleared later
     * through setOnColorPickedListener applies from the next pick on; while it is null, picks
     * reach no one.
     */
    @Nullable private ColorPickerListener listener;

    public ColorPickerInspectorDetailView(@NonNull Context context, @NonNull int[] colors, @ColorInt int selectedColor, boolean singleRow) {
        super(context);
        final ColorPickerView picker = new ColorPickerView(context, colors, singleRow);
        picker.setShowSelectionIndicator(true);
        picker.setSelectedColor(selectedColor);
        picker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerView colorPicker, @ColorInt int color) {
                if (listener != null) {
                    listener.onColorPicked(ColorPickerInspectorDetailView.this, color);
                }
            }
        });
        addView(picker);
    }

    public void setOnColorPickedListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        // The frame itself is what the inspector shows.
        return this;
    }
}
