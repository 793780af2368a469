package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a colour picker's row of swatches sideways when it is wider than the space it has.
 */
@SuppressLint("ViewConstructor")
public class ColorPickerContainerView extends HorizontalScrollView {
    /**
     * Built only in code, since it needs the picker; the picker is the one child a
     * HorizontalScrollView may hold.
     */
    public ColorPickerContainerView(@NonNull Context context, @NonNull ColorPickerView colorPickerView) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        addView(colorPickerView);
    }
}
