/*
 * Builds a vertical layout with a toolbar on top and a frame container below that holds either a
 * stamp list or a stamp creator. The constructor picks the child from the mode flag and records it
 * in currentView, which isStampCreatorShown compares against. Stamp picks from either child, the
 * hardware back key and the toolbar back button all go to one optional listener. animateOut
 * removes a child from the container when its exit ends and animateIn adds one back, so the two
 * are paired when switching children. Switch, item and custom-stamp accessors delegate to the two
 * children.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * Lint is suppressed because the only constructor takes a mode flag and a listener rather than an
 * attribute set, so this view can only be built in code.
 */
@SuppressLint("ViewConstructor")
public final class StampPickerView2 extends LinearLayout implements View.OnClickListener {

    /**
     * These three values are shared by the constructor's theme wrapper and by
     * obtainStyledAttributes2, which the dialog also uses to read its maximum size.
     */
    private static final int[] styleableAttrs = R.styleable.pspdf__StampPicker;
    private static final int defStyleAttr = R.attr.pspdf__stampPickerStyle;
    private static final int defStyleRes = R.style.pspdf__StampPicker;

    /**
     * Animation directions.
     */
    static public final class AnimationDirection {
        protected AnimationDirection() {
        }

        /**
         * FROM_LEFT sends the outgoing view right and brings the incoming view in from the left;
         * any other value gives the opposite offsets.
         */
        public static final int FROM_LEFT = 1;
        public static final int FROM_RIGHT = 2;
        private static final int[] DIRECTIONS = {FROM_LEFT, FROM_RIGHT};
    }

    public interface StampPickerViewListener {
        /**
         * Called when a stamp was picked.
         *
         * @param stampPickerItem The stamp item that was selected.
         * @param isCustomStamp   Whether the stamp is custom or not.
         */
        void onStampPicked(@NonNull final StampPickerItem stampPickerItem, final boolean isCustomStamp);

        /**
         * Called when the back button was pressed.
         */
        void onBackPressed();
    }

    /**
     * Set only in the constructor here; code that switches children must update it itself, as the
     * dialog's back handling does, or isStampCreatorShown reports the wrong child.
     */
    @NonNull
    public View currentView;
    @NonNull
    public StampPickerView stampPickerView;
    @NonNull
    public StampCreatorView stampCreatorView;
    @NonNull
    private FrameLayout contentContainer;

    /** An optional listener for picked stamps. */
    @Nullable private final StampPickerViewListener listener;
    @NonNull
    public SignatureTitleView toolbar;

    private boolean createMode;
    private int cornerRadius;
    @ColorInt
    private int backgroundColor;

    /** Whether the dialog is fullscreen or not. */
    boolean fullscreen = false;

    /**
     * A null attribute set means values come only from the theme's style attribute or the default
     * style; callers own the returned array and must recycle it.
     */
    @NonNull
    static TypedArray obtainStyledAttributes2(@NonNull final Context context) {
        return context.getTheme().obtainStyledAttributes(null, styleableAttrs, defStyleAttr, defStyleRes);
    }

    public StampPickerView2(@NonNull final Context context, final boolean createMode, @Nullable final StampPickerViewListener listener) {
        // getContext() returns this themed wrapper from here on, so the toolbar and both children
        // are inflated with the stamp picker theme.
        super(new ContextThemeWrapper(context, ThemeAttributes.getThemeResourceId(context, defStyleAttr, defStyleRes)));

        this.listener = listener;

        this.createMode = createMode;

        RoundedBackgroundHelper roundedBackgroundHelper = new RoundedBackgroundHelper(getContext());
        cornerRadius = roundedBackgroundHelper.getCornerRadius();
        TypedArray attributes = obtainStyledAttributes2(getContext());

        // Falls back to opaque white when the theme defines no background color.
        backgroundColor = attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, 0xFFFFFFFF); // white
        attributes.recycle(); // done with the styled attribute. MUST CALL.

        // base layout stuff:
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        // Create the container for the content views.
        this.contentContainer = new FrameLayout(getContext());
        this.contentContainer.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Create the toolbar. Content views are added below.
        toolbar = new SignatureTitleView(getContext(), roundedBackgroundHelper);
        // Back button clicks land in onClick below, which forwards them to the listener.
        toolbar.setBackButtonOnClickListener(this);

        // Taking focus lets the view receive the back key in dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Add the views.
        addView(toolbar, 0);

        // Listener for creation of custom stamp annotations.
        this.stampCreatorView = new StampCreatorView(getContext(), new StampCreatorView.CustomStampListener() {
            @Override
            public void onCustomStampSubmitted(@NonNull final StampPickerItem stampPickerItem) {
                // Stamps submitted from the creator are always reported with isCustomStamp false.
                if (StampPickerView2.this.listener != null) {
                    StampPickerView2.this.listener.onStampPicked(stampPickerItem, false);
                }
            }
        });
        // Listener for the selection of a stamp annotation.
        this.stampPickerView = new StampPickerView(getContext(), new StampPickerView.StampPickedListener() {
            @Override
            public void onStampPicked(@NonNull final StampPickerItem stampPickerItem) {
                if (StampPickerView2.this.listener != null) {
                    // Picks from the list pass the item's own custom flag.
                    StampPickerView2.this.listener.onStampPicked(stampPickerItem, stampPickerItem.isCustomStamp());
                }
            }
        });

        // Both children are built whatever the mode, so the creator's switch and custom-stamp
        // setters work even while the list is shown.
        if (this.createMode) {
            this.toolbar.setTitle(AccessibilityUtils.getLocalizedString(getContext(), R.string.pspdf__create_stamp, this));
            this.toolbar.setBackButtonVisible(true, false);
            this.contentContainer.addView(stampCreatorView);
            currentView = stampCreatorView;
        } else {
            this.toolbar.setTitle(AccessibilityUtils.getLocalizedString(getContext(), R.string.pspdf__annotation_type_stamp, this));
            this.contentContainer.addView(stampPickerView);
            currentView = stampPickerView;
        }
        addView(this.contentContainer, 1);

        // Starts as fullscreen; the dialog's onStart calls setFullscreen again with the result
        // measured against the screen size.
        setFullscreen(true);
    }

    // State propagation methods:

    public final void setDateSwitchState(final boolean dateSwitchState) {
        stampCreatorView.setDateSwitchState(dateSwitchState);
    }

    public final void setTimeSwitchState(final boolean timeSwitchState) {
        stampCreatorView.setTimeSwitchState(timeSwitchState);
    }

    public final void setItems(final List<StampPickerItem> items) {
        stampPickerView.setItems(items);
    }

    public final List<StampPickerItem> getItems() {
        return stampPickerView.getItems();
    }

    public final void setCustomStampAnnotation(final StampPickerItem customStampAnnotation) {
        stampCreatorView.setCustomStamp(customStampAnnotation);
    }

    public final StampPickerItem getCustomStampAnnotation() {
        return stampCreatorView.getCustomStamp();
    }

    public final boolean getDateSwitchState() {
        return stampCreatorView.getDateSwitchState();
    }

    public final boolean getTimeSwitchState() {
        return stampCreatorView.getTimeSwitchState();
    }

    // Animation methods:

    public final void animateOut(@NonNull final View animatedView, @NonNull int animationDirection) {
        // Cancelling a running animation first lets the new one start from the reset translation
        // and alpha set below.
        animatedView.animate().cancel();
        ViewCompat.animate(animatedView).setInterpolator(new DecelerateInterpolator()).setDuration(200);

        int viewWidth = getWidth();
        int viewHalfWidth = viewWidth / 2;
        // For a width of 600 the half width is 300, so FROM_LEFT moves the view to +300 and any
        // other direction to -300.
        int targetOffset = animationDirection == AnimationDirection.FROM_LEFT ? viewHalfWidth : -viewHalfWidth;

        // Reset translation:
        animatedView.setTranslationX(0f);

        // Slide out:
        ViewCompat.animate(animatedView).translationX(targetOffset);
        animatedView.setAlpha(1.0f);
        // And fade out.
        ViewCompat.animate(animatedView).alpha(0.0f);
        // Once the view is hidden and detached, it must be added back through animateIn before it
        // can show again.
        ViewCompat.animate(animatedView).withEndAction(new Runnable() {
            @Override
            public void run() {
                animatedView.setVisibility(View.GONE);
                contentContainer.removeView(animatedView);
            }
        });
    }

    public final void animateIn(@NonNull final View animatedView, @NonNull int animationDirection) {
        // The view is re-added because animateOut removed it from the container at the end of its
        // exit.
        contentContainer.addView(animatedView);

        animatedView.animate().cancel();
        animatedView.setVisibility(View.VISIBLE);
        ViewCompat.animate(animatedView).setInterpolator(new DecelerateInterpolator()).setDuration(200);

        // Hide from current position:
        int viewWidth = getWidth();
        int viewHalfWidth = viewWidth / 2;
        // For a width of 600, FROM_LEFT starts the view at -300 and slides it right to 0, the same
        // direction as the view leaving.
        final int sourceOffset = animationDirection == AnimationDirection.FROM_LEFT ? -viewHalfWidth : viewHalfWidth;
        animatedView.setTranslationX(sourceOffset);

        // Slide in:
        ViewCompat.animate(animatedView).translationX(0);
        // fade in:
        animatedView.setAlpha(0.0f);
        ViewCompat.animate(animatedView).alpha(1.0f);
    }

    // Stamp picker and stamp creator switching:

    /**
     * @return true if the StampCreatorView stamp creator view is shown.
     */
    public final boolean isStampCreatorShown() {
        // Reflects the logical choice in currentView, not whether an animation is still running.
        return currentView == stampCreatorView;
    }

    // UI accessory methods:

    public final void setFullscreen(final boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The back button appears in fullscreen, or whenever the creator is shown so the user can
        // return to the list.
        this.toolbar.setBackButtonVisible(fullscreen || isStampCreatorShown(), false);
        if (!fullscreen) {
            // The inset is cleared because fitSystemWindows only applies the top inset while
            // fullscreen.
            this.toolbar.setTopInset(0);
        }
        RoundedBackgroundHelper.setRoundedBackground(this, this.toolbar, backgroundColor, cornerRadius, fullscreen);

        // Correctly round inner container: only the bottom corners are rounded when not fullscreen.
        if (fullscreen) {
            // In fullscreen the creator gets a plain color, with no rounded corners.
            this.stampCreatorView.setBackgroundColor(this.stampCreatorView.backgroundColor);
            return;
        }
        final float radius = cornerRadius;
        ViewUtils.setRoundedBackground(this.stampCreatorView, this.stampCreatorView.backgroundColor,
                new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius});
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Only fullscreen mode, where the dialog draws behind a translucent status bar, pushes the
        // toolbar down by the top inset.
        if (fullscreen) {
            this.toolbar.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        // The back key is consumed on both down and up, but the listener runs only on down, so one
        // press gives one callback and the window never handles back itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onClick(final View v) {
        // Only the toolbar's back button is registered with this listener, so other clicks fall
        // through unhandled.
        if (v == this.toolbar.getBackButton()) {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
    }

}
