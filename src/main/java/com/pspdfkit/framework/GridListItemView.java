/*
 * A list item view that shows an icon, a background view behind the icon and a text label, all
 * inflated from pspdf__grid_list_item. The setters pass their values on to these three child
 * views, and disabling the view dims the icon.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * A list item view that shows an icon and a label.
 */
public final class GridListItemView extends FrameLayout {

    @NonNull private TextView labelView;
    @NonNull private ImageView iconView;
    @NonNull private View iconBackgroundView;

    public GridListItemView(Context context) {
        super(context);

        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and
        // view is this frame itself; the lookups below search inside it.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__grid_list_item, this, true);

        labelView = (TextView) view.findViewById(R.id.pspdf__label);
        iconView = (ImageView) view.findViewById(R.id.pspdf__icon);
        iconBackgroundView = view.findViewById(R.id.pspdf_icon_background);

        // A weight of 1 lets several items placed in one LinearLayout share its space equally;
        // these params only take effect under a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        setLayoutParams(layoutParams);
    }

    public final void setLabel(@NonNull String label) {
        labelView.setText(label);
    }

    public final void setIcon(@NonNull Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Sets half opacity (128 of 255) when disabled and full opacity when enabled, acting on
        // whatever drawable setIcon last set.
        iconView.getDrawable().setAlpha(enabled ? 255 : 128);
    }

    public final void setIconBackground(@Nullable Drawable drawable) {
        iconBackgroundView.setBackground(drawable);
    }

    /**
     * Applies the same padding, in pixels, to all four sides of the icon view.
     */
    public final void setIconPadding(int paddingAllSides) {
        iconView.setPadding(paddingAllSides, paddingAllSides, paddingAllSides, paddingAllSides);
    }

    public final void setLabelTextColor(@ColorInt int color) {
        labelView.setTextColor(color);
    }
}
