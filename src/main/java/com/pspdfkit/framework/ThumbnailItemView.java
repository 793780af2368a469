/*
 * The item is built in code as a vertical stack: a frame holding the thumbnail with the selection
 * badge over its top end corner, and the label below. The badge's fill follows the item's
 * activated state through a state list drawable, since the frame and the badge both copy their
 * parent's state; whoever calls setActivated on the item fills or empties the badge. Showing and
 * hiding the badge is left to callers through animateVisibility, which starts here from GONE,
 * fully transparent and scaled to zero. The same static helper animates SignatureTitleView's back
 * button.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * One page of the thumbnail grid: the page thumbnail with the page label below it (the default
 * badge), and a selection badge in the corner that shows while the grid is in selection mode. An
 * activated item is a selected page.
 */
public final class ThumbnailItemView extends LinearLayout {
    /** Shown in selection mode; filled while the item is activated. */
    @NonNull public final View selectionBadge;
    /** The page label, shown outside selection mode. */
    @NonNull public final TextView defaultBadge;
    @NonNull private final ImageView thumbnailView;
    /**
     * 3dp of thumbnail padding that, with the accent background, shows as a frame when
     * highlighted.
     */
    private final int highlightPadding;

    public ThumbnailItemView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        highlightPadding = ViewUtils.dpToPx(context, 3);

        FrameLayout frame = new FrameLayout(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Wrap content, so the frame takes the size of the thumbnail drawable.
        frame.addView(thumbnailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int badgeSize = ViewUtils.dpToPx(context, 24);
        int accent = ContextCompat.getColor(context, R.color.pspdf__color);
        StateListDrawable badgeBackground = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches; the empty set matches
        // anything, so it must be added last. Activated gives a filled accent circle, otherwise a
        // white one with an accent ring.
        badgeBackground.addState(new int[] {android.R.attr.state_activated}, circle(accent, accent));
        badgeBackground.addState(new int[0], circle(Color.WHITE, accent));
        selectionBadge = new View(context);
        selectionBadge.setBackground(badgeBackground);
        // Copies the frame's state so the item's activation reaches the badge; this only works
        // together with the frame doing the same below.
        selectionBadge.setDuplicateParentStateEnabled(true);
        selectionBadge.setVisibility(GONE);
        // Starts transparent and at zero scale so animateVisibility grows it in from nothing.
        selectionBadge.setAlpha(0f);
        selectionBadge.setScaleX(0f);
        selectionBadge.setScaleY(0f);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END);
        // 8dp margins keep the badge inside the thumbnail's corner.
        badgeParams.setMargins(padding, padding, padding, padding);
        frame.addView(selectionBadge, badgeParams);
        // The frame must copy the item's state too, or the activated state would stop here and
        // never reach the badge.
        frame.setDuplicateParentStateEnabled(true);
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        defaultBadge = new TextView(context);
        defaultBadge.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half of the 8dp padding in pixels, with integer division, separates label and thumbnail.
        labelParams.topMargin = padding / 2;
        addView(defaultBadge, labelParams);
    }

    @NonNull
    private static Drawable circle(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        // The ring is 2 pixels wide, not density scaled.
        drawable.setStroke(2, strokeColor);
        return drawable;
    }

    /**
     * Fades and scales the view in or out; an invisible view is GONE once the animation ends.
     */
    public static void animateVisibility(@NonNull final View view, final boolean visible) {
        // Stops a running animation so the new one starts from the current alpha and scale.
        view.animate().cancel();
        if (visible) {
            // Made visible before the fade starts so the fade-in is seen.
            view.setVisibility(VISIBLE);
        }
        // Alpha and both scales go to 1 or to 0 over 150 ms.
        view.animate().alpha(visible ? 1f : 0f).scaleX(visible ? 1f : 0f).scaleY(visible ? 1f : 0f).setDuration(150L)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!visible) {
                        // GONE only once the fade-out has finished, so the view stays drawn while
                        // it shrinks.
                        view.setVisibility(GONE);
                    }
                }
            }).start();
    }

    public void setItemLabelText(@Nullable String text) {
        defaultBadge.setText(text);
    }

    public void setItemLabelStyle(@StyleRes int styleRes) {
        // 0 means no style, and the current text appearance is kept.
        if (styleRes != 0) {
            TextViewCompat.setTextAppearance(defaultBadge, styleRes);
        }
    }

    public void setItemLabelBackground(@DrawableRes int drawableRes) {
        defaultBadge.setBackgroundResource(drawableRes);
    }

    /** A highlighted item (the current page) gets a frame around its thumbnail. */
    public void setHighlighted(boolean highlighted) {
        // Padding plus a coloured background draws a 3dp accent border around the image;
        // unhighlighted, both are removed.
        int padding = highlighted ? highlightPadding : 0;
        thumbnailView.setPadding(padding, padding, padding, padding);
        thumbnailView.setBackgroundColor(highlighted ? ContextCompat.getColor(getContext(), R.color.pspdf__color) : Color.TRANSPARENT);
    }

    @NonNull
    public View getThumbnailView() {
        return thumbnailView;
    }

    public void setThumbnailDrawable(@Nullable Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    @Nullable
    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }
}
