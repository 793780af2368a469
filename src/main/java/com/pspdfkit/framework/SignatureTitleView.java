/*
 * The bar builds its children in code: a 56dp square back button, hidden at first, and a title
 * that takes the rest of the width. Its colour comes from RoundedBackgroundHelper.titleColor, read
 * once in the constructor. Padding is shared state: the 16dp end padding stays through
 * setTopInset, and the title's start padding swaps with the back button's visibility so the text
 * never sits at the start edge.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * The title bar of the signature, stamp and signature info screens: an optional back button and
 * the title. Fullscreen, it lies under the status bar and casts a shadow.
 */
public final class SignatureTitleView extends LinearLayout {
    @NonNull private final ImageButton backButton;
    @NonNull private final TextView titleView;
    /**
     * Package-visible so other views can match the bar's colour.
     */
    @ColorInt final int titleColor;
    private final int padding;

    public SignatureTitleView(@NonNull Context context) {
        this(context, new RoundedBackgroundHelper(context));
    }

    public SignatureTitleView(@NonNull Context context, @NonNull RoundedBackgroundHelper roundedBackgroundHelper) {
        super(context);
        titleColor = roundedBackgroundHelper.titleColor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // At least 56dp high; taller content or a top inset can make it grow.
        setMinimumHeight(ViewUtils.dpToPx(context, 56));
        setBackgroundColor(titleColor);
        padding = ViewUtils.dpToPx(context, 16);
        // Only end padding, so the back button sits flush at the start edge.
        setPadding(0, 0, padding, 0);

        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.pspdf__ic_arrow_back);
        backButton.setContentDescription(context.getString(R.string.abc_action_bar_up_description));
        backButton.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until setBackButtonVisible shows it.
        backButton.setVisibility(GONE);
        addView(backButton, new LayoutParams(ViewUtils.dpToPx(context, 56), ViewUtils.dpToPx(context, 56)));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 makes the title take all width the back button leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setBackButtonOnClickListener(@Nullable OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackButtonVisible(boolean visible, boolean animated) {
        if (animated) {
            // Animated, the button fades and scales, and is GONE only after hiding ends.
            ThumbnailItemView.animateVisibility(backButton, visible);
        } else {
            backButton.setVisibility(visible ? VISIBLE : GONE);
        }
        // Without the back button, the title keeps its distance from the edge.
        titleView.setPadding(visible ? 0 : padding, 0, 0, 0);
    }

    public void setFullscreen(boolean fullscreen, boolean animated) {
        // Fullscreen raises the bar 4dp so it casts its shadow over the content; otherwise it lies
        // flat.
        ViewCompat.setElevation(this, fullscreen ? ViewUtils.dpToPx(getContext(), 4) : 0);
    }

    /** Moves the content down by the status bar's height (fullscreen). */
    public void setTopInset(int topInset) {
        // Replaces any earlier inset rather than adding to it, and keeps the 16dp end padding.
        setPadding(0, topInset, padding, 0);
    }

    @NonNull
    public View getBackButton() {
        return backButton;
    }

    @NonNull
    public TextView getTitleTextView() {
        return titleView;
    }
}
