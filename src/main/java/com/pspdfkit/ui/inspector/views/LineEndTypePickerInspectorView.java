/*
 * Builds a labelled line end picker: under a label, a horizontally scrolling row with one preview
 * image per line end type, in list order. Each preview draws a line with the type at its start or
 * its end, as isStart chooses. A tap marks only the tapped preview as selected, then reports its
 * type to the listener given at construction.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.InspectorItemStyle;
import com.pspdfkit.framework.LineEndBorderDrawable;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

import java.util.List;

/**
 * An inspector picker of the line end at the start or the end of a line: its label above a line
 * with each end type (scrolled sideways), the selected one marked.
 */
@SuppressLint("ViewConstructor")
public class LineEndTypePickerInspectorView extends LinearLayout implements PropertyInspectorView {

    /** Told of the picked line end type. */
    public interface LineEndTypePickerListener {
        void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView view, @NonNull LineEndType lineEndType);
    }

    public LineEndTypePickerInspectorView(@NonNull Context context, @NonNull String label, @NonNull List<LineEndType> lineEndTypes,
                                          @NonNull LineEndType selectedType, boolean isStart,
                                          @Nullable final LineEndTypePickerListener listener) {
        super(context);
        setOrientation(VERTICAL);
        addView(ColorPickerInspectorView.createLabel(context, label));
        final InspectorItemStyle style = InspectorItemStyle.create(context);
        final HorizontalScrollView scroller = new HorizontalScrollView(context);
        final LinearLayout row = new LinearLayout(context);
        row.setPadding(style.padding, 0, style.padding, style.verticalPadding);
        scroller.addView(row);
        addView(scroller);
        for (final LineEndType type : lineEndTypes) {
            final ImageView typeView = new ImageView(context);
            // The other end is drawn as NONE, so the previews differ only at the end being picked.
            typeView.setImageDrawable(new LineEndBorderDrawable(context, style.textColor, ViewUtils.dpToPx(context, 2),
                    isStart ? type : LineEndType.NONE, isStart ? LineEndType.NONE : type));
            // If selectedType is not in the list, no preview starts out marked; if it appears
            // twice, both copies are marked.
            typeView.setSelected(type == selectedType);
            typeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection lives in the views, not in a field: every child of the row is
                    // unmarked except the tapped one, which is found by comparing views by
                    // identity.
                    for (int i = 0; i < row.getChildCount(); i++) {
                        row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                    }
                    if (listener != null) {
                        listener.onLineEndTypePicked(LineEndTypePickerInspectorView.this, type);
                    }
                }
            });
            // Each preview is 64 dp wide and one inspector item high. The row can grow wider than
            // the screen, which is why it sits in a scroller.
            row.addView(typeView, new LayoutParams(ViewUtils.dpToPx(context, 64), style.itemHeight));
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
