/*
 * Resolves the inspector's visual metrics from a Context in one place. Item height, background
 * color and text color come from the property-inspector styled attributes, with fallbacks. The
 * accent color comes from the theme, and the text size, paddings and preview item height come from
 * dimension resources. Sizes are whole pixels except textSize, which is a float dimension.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

public final class InspectorItemStyle {

    /**
     * The only non-final field, so the accent can be changed after creation.
     */
    @ColorInt public int accentColor;
    @ColorInt public final int textColor;
    public final float textSize;
    public final int itemHeight;
    public final int previewItemHeight;
    public final int padding;
    public final int verticalPadding;
    @ColorInt private final int backgroundColor;

    @NonNull
    public static InspectorItemStyle create(@NonNull Context context) {
        return new InspectorItemStyle(context);
    }

    private InspectorItemStyle(@NonNull Context context) {
        final TypedArray typedArray = PropertyInspectorUtils.obtainStyledAttributes(context);

        // Falls back to the dimension resource when the styled attribute is absent.
        itemHeight = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__itemHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        backgroundColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        typedArray.recycle();

        // Resolved after recycle because it reads the theme, not the typed array.
        accentColor = ThemeAttributes.getThemeColorOrDefault(context, R.attr.colorAccent, R.color.pspdf__color_dark);
        textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);
        previewItemHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }
}
