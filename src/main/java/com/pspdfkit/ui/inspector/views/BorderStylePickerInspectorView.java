/*
 * Builds a vertical border-style picker: a label made by ColorPickerInspectorView, then a row of
 * image views, one per preset in list order, each drawing a LineEndBorderDrawable preview of the
 * preset's style and dash array. Clicking a preview marks only that view selected in the row and
 * passes its preset to the optional listener.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.framework.LineEndBorderDrawable;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

/**
 * An inspector picker of a border style: its label above a preview line of each preset, the
 * selected one marked.
 */
@SuppressLint("ViewConstructor")
public class BorderStylePickerInspectorView extends LinearLayout implements PropertyInspectorView {

    /** Told of the picked preset. */
    public interface BorderStylePickerListener {
        void onBorderStylePicked(@NonNull BorderStylePickerInspectorView view, @NonNull BorderStylePreset preset);
    }

    public BorderStylePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull List<BorderStylePreset> presets,
                                          @NonNull BorderStylePreset selectedPreset, @Nullable final BorderStylePickerListener listener) {
        super(context);
        setOrientation(VERTICAL);
        addView(ColorPickerInspectorView.createLabel(context, label));
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        final LinearLayout row = new LinearLayout(context);
        row.setPadding(style.padding, 0, style.padding, style.verticalPadding);
        addView(row);
        for (final BorderStylePreset preset : presets) {
            final ImageView presetView = new ImageView(context);
            // The preview line is drawn in the label's text color, 2 dp thick, converted to pixels
            // for the current screen.
            presetView.setImageDrawable(new LineEndBorderDrawable(context, style.textColor, ViewUtils.dpToPx(context, 2),
                    preset.getBorderStyle(), preset.getDashArray()));
            // Matching uses equals, so no preview starts selected if selectedPreset is not in the
            // list.
            presetView.setSelected(preset.equals(selectedPreset));
            presetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares each child to the clicked view by identity, so only one preview
                    // stays selected even if two presets are equal.
                    for (int i = 0; i < row.getChildCount(); i++) {
                        row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                    }
                    if (listener != null) {
                        listener.onBorderStylePicked(BorderStylePickerInspectorView.this, preset);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly; four presets each get a quarter of the
            // width inside the padding.
            row.addView(presetView, new LayoutParams(0, style.itemHeight, 1));
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
