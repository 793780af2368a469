/*
 * Builds a one-row slider picker: a label, a SeekBar and a text showing the current value with its
 * unit. The SeekBar counts up from 0, so the range is shifted down by minimumValue on the way in
 * and back up on the way out. Each change updates the value text and is reported to the listener.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/**
 * An inspector picker of a whole number between a minimum and a maximum: its label, a slider and
 * the value with its unit.
 */
@SuppressLint("ViewConstructor")
public class SliderPickerInspectorView extends LinearLayout implements PropertyInspectorView {

    /** Told of each value the slider is moved to. */
    public interface SliderPickerListener {
        void onValuePicked(@NonNull SliderPickerInspectorView view, int value);
    }

    public SliderPickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull final String unit, final int minimumValue,
                                     int maximumValue, int value, @Nullable final SliderPickerListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The label and the slider share the width left over by the value text in a 1:2 ratio.
        addView(ColorPickerInspectorView.createLabel(context, label), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final SeekBar slider = new SeekBar(context);
        addView(slider, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        final TextView valueView = ColorPickerInspectorView.createLabel(context, value + " " + unit);
        addView(valueView);
        // Example: min 1, max 40 and value 5 give a max of 39 and a progress of 4; a later
        // progress of 39 reads as 1 + 39 = 40.
        slider.setMax(maximumValue - minimumValue);
        slider.setProgress(value - minimumValue);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, whether or not the user made it, so each one is passed on
                // regardless of fromUser; the initial setProgress comes before this listener is
                // set and is not reported.
                valueView.setText((minimumValue + progress) + " " + unit);
                if (listener != null) {
                    listener.onValuePicked(SliderPickerInspectorView.this, minimumValue + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
