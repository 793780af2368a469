/*
 * Builds one round button per ink colour in the constructor, each tagged with its colour and
 * clicked into this view. Only the two fields open and selectedColor decide which buttons show,
 * and update() reapplies them after every change. Clicks toggle open. The listener hears of the
 * switch and the colour only through onClick, never through setCurrentlySelectedColor.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pspdfkit.framework.ViewUtils;

/**
 * The ink colour picker of the signature canvas: the chosen colour shows; tapping it opens the
 * other colours (over the place of the store switch) and tapping one of them chooses it.
 */
public class SignatureControllerView extends LinearLayout implements View.OnClickListener {

    /** Hears the chosen colour, and when the opened colours cover the store switch. */
    public interface Listener {
        void onInkColorChanged(@ColorInt int color);

        void hideStoreSwitch();

        void showStoreSwitch();
    }

    /** The ink colours: black, blue and red. */
    private static final int[] INK_COLORS = {Color.BLACK, 0xFF2196F3, 0xFFF44336};

    @Nullable private Listener listener;
    /**
     * Compared by value with each button's tag, so while closed a colour outside INK_COLORS leaves
     * no button visible.
     */
    @ColorInt private int selectedColor = INK_COLORS[0];
    private boolean open;

    public SignatureControllerView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = ViewUtils.dpToPx(context, 32);
        int margin = ViewUtils.dpToPx(context, 4);
        for (int color : INK_COLORS) {
            View button = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            button.setBackground(circle);
            // The tag carries the colour back to onClick and update(), so a button needs no index.
            button.setTag(color);
            button.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(button, params);
        }
        // Starts closed, with only the first colour's button showing.
        update();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setCurrentlySelectedColor(@ColorInt int color) {
        selectedColor = color;
        update();
    }

    @Override
    public void onClick(View v) {
        // While closed only the selected button is visible, so any click here just opens the row.
        if (!open) {
            open = true;
            update();
            if (listener != null) {
                listener.hideStoreSwitch();
            }
            return;
        }
        open = false;
        // Clicking the colour already chosen still closes the row and reports that colour again.
        selectedColor = (Integer) v.getTag();
        update();
        if (listener != null) {
            listener.showStoreSwitch();
            // The store switch is shown again before the new colour is reported.
            listener.onInkColorChanged(selectedColor);
        }
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            button.setVisibility(open || (Integer) button.getTag() == selectedColor ? VISIBLE : GONE);
        }
    }
}
