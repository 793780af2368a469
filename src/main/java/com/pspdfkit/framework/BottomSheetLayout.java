/*
 * Hosts one content view as a bottom sheet whose height is decided during measurement, either from
 * a fixed targetHeight or from the content's suggested height clamped between computed minimum and
 * maximum heights. targetHeight is set by dragging, by restored state or by setTargetHeight.
 * Touches on the content's drag handle update targetHeight and feed a GestureHandler, whose
 * FlingListener snaps or hides the sheet; on release, HeightAnimator snaps the sheet back into
 * range. The package-visible state field is shared with the listener classes: only a settled sheet
 * (state 1) schedules a ResizeOnLayoutListener, and settling captures collapsedHeight.
 * setContentView resets every cached height, so bounds are only meaningful after it runs.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pspdfkit.R;

@SuppressLint("ViewConstructor")
public final class BottomSheetLayout<V extends View & HeightConstrained> extends ViewGroup {

    /**
     * onShow is called from show() and onHide from finishHide(), after the state and visibility
     * have already changed.
     */
    public interface Callback {
        void onShow(@NonNull BottomSheetLayout sheet);
        void onHide(@NonNull BottomSheetLayout sheet);
    }

    /**
     * Raw pixels a drag may go past the maximum height; on release the drag handler animates back
     * to the maximum.
     */
    private static final int DRAG_OVERSCROLL_HEIGHT = 50;
    /**
     * Sentinel for no explicit height, in which case onMeasure derives the height from the
     * content's suggestion.
     */
    static final int POSITION_UNDEFINED = Integer.MAX_VALUE;

    // 1 = settled, 2 = dragging, 3 = animating, 4 = hidden.
    int state = 4;

    /**
     * If set to true, the sheet won't animate shrinking when the suggested height of the content decreases.
     */
    boolean retainMaxHeight;

    @Nullable
    private SavedState pendingState;

    /**
     * Pointer Y and sheet height captured on ACTION_DOWN, used to measure the drag and to correct
     * later event positions.
     */
    private float touchStartY;

    private int touchStartHeight;

    /**
     * The height that the view will assume when measured.
     */
    private int targetHeight = POSITION_UNDEFINED;

    /**
     * Both hold pixel sizes from getDimensionPixelSize, defaulting to 100dp and 400dp converted to
     * pixels.
     */
    private int minHeightDp;
    private int maxHeightDp;
    /**
     * Only grows until reset: getMaxHeight keeps the largest value it has computed, and
     * setContentView or setMaximumHeightOffset set it back to 0.
     */
    private int cachedMaxHeight;
    /**
     * Available height and clamped suggested content height from the previous unconstrained
     * measure, compared in onMeasure to detect a content-driven change.
     */
    private int lastAvailableHeight = 0;
    private int lastContentHeight = 0;
    /**
     * Maximum height offset, set with {@link #setMaximumHeightOffset(int)}
     */
    private int maximumHeightOffset;

    /**
     * The height captured when the sheet settles, used as fixed height for non-resizable content.
     */
    private int collapsedHeight;

    /**
     * If set to true, allows this view to be resized.
     */
    private boolean resizable;

    @Nullable private V contentView;
    @Nullable private Callback callback;
    @Nullable private GestureHandler gestureHelper;
    /**
     * Package-visible so the layout listeners can reach it through sheet.animator.
     */
    @NonNull HeightAnimator animator = new HeightAnimator(this);

    public BottomSheetLayout(@NonNull Context context) {
        super(context);

        final TypedArray typedArray = PropertyInspectorUtils.obtainStyledAttributes(getContext());

        minHeightDp = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
                ViewUtils.dpToPx(getContext(), 100));
        maxHeightDp = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
                ViewUtils.dpToPx(getContext(), 400));
        int widthLimit = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
                ViewUtils.dpToPx(getContext(), 480));
        int backgroundColor = typedArray.getColor(
                R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor,
                Color.WHITE);
        typedArray.recycle();

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;

        ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), 16));

        // We draw background without rounded corners when it's occupying most if not whole width of the screen.
        if (screenWidth < widthLimit) {
            setBackgroundColor(backgroundColor);
        } else {
            int cornersSize = getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius);
            float radius = cornersSize + 2;
            ViewUtils.setRoundedBackground(this, backgroundColor,
                    new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
        }

        // Bottom-aligned and horizontally centered in a FrameLayout parent; the height wraps, so
        // onMeasure decides it.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                screenWidth < widthLimit ? FrameLayout.LayoutParams.MATCH_PARENT : widthLimit,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setLayoutParams(params);
        // An empty listener still makes the view clickable, so taps on the sheet are consumed
        // instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks on the sheet itself.
            }
        });
        setId(R.id.pspdf__bottom_sheet_layout);
    }

    /**
     * Replaces the child and resets all cached heights and the settled height, so bounds are
     * recomputed for the new content.
     */
    public final void setContentView(@NonNull V view) {
        contentView = view;
        removeAllViews();
        cachedMaxHeight = 0;
        lastAvailableHeight = 0;
        lastContentHeight = collapsedHeight = 0;
        targetHeight = POSITION_UNDEFINED;
        resizable = contentView != null && contentView.isResizable();
        // Zeroing the measured size matters because onMeasure sizes the content to at least
        // getMeasuredHeight(); an old height would otherwise act as a floor.
        setMeasuredDimension(0, 0);
        addView(view);

        // Setup the drag resize functionality.
        final View dragResizeView = view.findViewById(R.id.pspdf__bottom_sheet_drag_to_resize_view);
        if (dragResizeView != null) {
            dragResizeView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchStartY = event.getY();
                        touchStartHeight = getHeight();
                        // Leaving state 1 stops onMeasure from scheduling settled resizes;
                        // collapsedHeight is recaptured when the drag ends with setState(1).
                        setState(2);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {

                        // Hide the sheet if the current height is too small.
                        if ((float) getHeight() < getMinHeight() * 0.5f && callback != null) {
                            hide(true);

                            // If we're below the minimum height snap to it.
                        } else if (targetHeight < getMinHeight()) {
                            animator.animateTo(targetHeight, getMinHeight());

                            // If we're above the maximum height snap to it.
                        } else if (targetHeight > getMaxHeight()) {
                            animator.animateTo(targetHeight, getMaxHeight());

                        } else {
                            // In range: settling records the current height as collapsedHeight.
                            setState(1);
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        final float deltay = event.getY() - touchStartY;
                        // Dragging up gives a negative delta and grows the sheet; for example, a
                        // measured height of 300 and a move of -40 gives a target of 340. With
                        // overscroll, any height from 0 to the maximum plus 50 is allowed.
                        setTargetHeight((int) (getMeasuredHeight() - deltay), true);

                        // Offset the event by the change of the view's height since the drag started.
                        event.offsetLocation(0, touchStartHeight - getHeight());
                    }
                    // Created on first use and reused; every event, including ACTION_DOWN, goes to
                    // it so it can track a fling.
                    if (gestureHelper == null) {
                        gestureHelper = new GestureHandler(getContext(), new FlingListener());
                    }
                    gestureHelper.onTouchEvent(event);
                    // Always consumes the event so the handle receives the whole gesture.
                    return true;
                }
            });
        }

        // Saved state can arrive before the content view, so it is applied here as well as in
        // onRestoreInstanceState.
        restorePendingState();
    }

    public final void setRetainMaxHeight(boolean retain) {
        retainMaxHeight = retain;
    }

    public final void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Hide the bottom sheet, optionally showing the exit animation.
     *
     * @param animated if exit animation too be shown
     */
    public final void hide(boolean animated) {
        // Any running height animation is cancelled first so it cannot run alongside the
        // slide-out; the non-animated path calls finishHide at once.
        animator.cancelAnimation();

        if (animated) {
            // Translate the view out of the screen.
            setState(3);
            animator.cancelAnimation();
            animator.sheet.setState(3);
            animator.sheet.animate().setInterpolator(new FastOutSlowInInterpolator()).setDuration(150L);
            // Translating by its own height moves the bottom-anchored sheet fully below its bottom
            // edge.
            animator.sheet.animate().translationY(animator.sheet.getHeight());
            ViewCompat.animate(animator.sheet).withEndAction(new HideEndAction(animator));
            return;
        }
        finishHide();
    }

    public final void show() {
        // Settling captures the current height as collapsedHeight, and translation left by an exit
        // animation is cleared.
        setState(1);
        setTranslationY(0);
        if (callback != null) {
            callback.onShow(this);
        }
    }

    /**
     * Marks the sheet hidden, removes it from layout, cancels animation and notifies the callback
     * last.
     */
    final void finishHide() {
        setState(4);
        setVisibility(View.GONE);
        animator.cancelAnimation();
        if (callback != null) {
            callback.onHide(this);
        }
    }

    final void setTargetHeight(int height, boolean enableOverscroll) {
        // Example with min 100 and max 400: without overscroll, 450 becomes 400 and 20 becomes
        // 100; with overscroll, 450 stays 450, 500 becomes 450 and 20 stays 20.
        targetHeight = MathUtils.clamp(height, enableOverscroll ? 0 : getMinHeight(), getMaxHeight() + (enableOverscroll ? DRAG_OVERSCROLL_HEIGHT : 0));
        requestLayout();
    }

    /**
     * Either measures the content exactly at targetHeight, or measures it twice: first AT_MOST to
     * read its suggested height, then EXACTLY at that height clamped to the bounds.
     */
    @Override protected final void onMeasure(int widthSpec, int heightSpec) {
        int measuredWidth = View.MeasureSpec.getSize(widthSpec);
        View parent = (View) getParent();
        // Width is capped to the parent's current width when the spec is wider.
        if (parent != null && parent.getWidth() < measuredWidth) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.getMode(widthSpec));
        }
        if (contentView == null) {
            // if there's no content view, just set width and height based on the minimum sizes
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }

        int measuredHeight = 0;
        // Example: a spec of 1000 with a 400 maximum gives 450 available.
        int maxHeight = MathUtils.clamp(View.MeasureSpec.getSize(heightSpec), 0, getMaxHeight() + DRAG_OVERSCROLL_HEIGHT);

        if (targetHeight != POSITION_UNDEFINED) {
            // If there is a target height (e.g. during drag) just use that.
            int boundedTargetHeight = MathUtils.clamp(targetHeight, 0, maxHeight);

            // Set the target height as the measurement for the content view.
            contentView.measure(widthSpec,
                    View.MeasureSpec.makeMeasureSpec(boundedTargetHeight, View.MeasureSpec.EXACTLY));

            measuredHeight = contentView.getMeasuredHeight();
        } else {
            int preferredHeightBeforeLayout;
            int preferredHeightAfterLayout;

            // Calculate the max height for the content view.
            contentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            // Example: suggestion 600, min 100, max 400 and 450 available gives 400; a suggestion
            // of 50 gives 100.
            preferredHeightBeforeLayout = MathUtils.clamp(contentView.getSuggestedHeight(), getMinHeight(), Math.min(getMaxHeight(), maxHeight));

            // Set the measurement for the content view.
            contentView.measure(widthSpec,
                    View.MeasureSpec.makeMeasureSpec(Math.max(preferredHeightBeforeLayout, getMeasuredHeight()),
                            View.MeasureSpec.EXACTLY));

            preferredHeightAfterLayout = preferredHeightBeforeLayout;

            // While the sheet is settled, if the suggested height from the content view changes, or it is
            // measured with a different height, then we resize this view.
            if (state == 1 && lastAvailableHeight == maxHeight &&
                    (lastContentHeight != preferredHeightBeforeLayout || contentView.getMeasuredHeight() != preferredHeightBeforeLayout)) {
                final int currentHeight = getHeight();
                // A zero height means the sheet has not been laid out yet, so it takes its new
                // size without an animation.
                if (currentHeight != 0 && currentHeight != preferredHeightBeforeLayout) {
                    // Deferred to the next global layout so the animation starts from the size
                    // this pass produces.
                    ViewUtils.addOnGlobalLayoutListener(this, new ResizeOnLayoutListener(this, currentHeight, preferredHeightBeforeLayout));
                }
                measuredHeight = contentView.getMeasuredHeight();
            } else {
                measuredHeight = preferredHeightAfterLayout;
            }
            // Stored for the next pass's change check.
            lastContentHeight = preferredHeightBeforeLayout;
            lastAvailableHeight = maxHeight;
        }

        // Requested height of the content view.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), Math.max(measuredHeight, getSuggestedMinimumHeight()));
    }

    @Override protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // The content view should be anchored to the top of the layout.
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    /**
     * After a non-resizable sheet settles, both bounds return collapsedHeight, which fixes its
     * size. Otherwise the result is the larger of the configured minimum plus offset and the
     * content's minimum; for example, 100 + 20 against 150 gives 150.
     */
    private int getMinHeight() {
        if (!resizable && collapsedHeight != 0) {
            return collapsedHeight;
        }
        return Math.max(minHeightDp + maximumHeightOffset, contentView != null ? contentView.getMinimumHeight() : 0);
    }

    /**
     * Uses the smaller of the configured maximum plus offset and the content's maximum. Example:
     * 400 against 600 gives 400, and if the content later reports 300, the cached 400 is still
     * returned.
     */
    private int getMaxHeight() {
        if (!resizable && collapsedHeight != 0) {
            return collapsedHeight;
        }

        final int viewMaxHeight = contentView != null ? contentView.getMaximumHeight() : 0;
        cachedMaxHeight = Math.max(cachedMaxHeight, Math.min(maxHeightDp + maximumHeightOffset, viewMaxHeight));
        return cachedMaxHeight;
    }

    /**
     * Sets an offset that is added to the minimum and maximum height of the bottom sheet.
     *
     * @param offset offset, which will be added to the maximum height of the sheet.
     */
    public final void setMaximumHeightOffset(int offset) {
        if (maximumHeightOffset == offset) {
            return;
        }
        // An explicit height moves with the offset; for example, a target of 300 with the offset
        // going from 0 to 40 becomes 340.
        if (targetHeight != POSITION_UNDEFINED) {
            targetHeight += offset - maximumHeightOffset;
        }
        maximumHeightOffset = offset;
        // Clearing the caches lets the maximum shrink, and makes the next measure skip the settled
        // resize check.
        cachedMaxHeight = 0;
        lastContentHeight = lastAvailableHeight = 0;
        requestLayout();
    }

    /**
     * Entering state 1 captures the laid-out height, which then fixes both bounds for
     * non-resizable content.
     */
    public final void setState(int state) {
        this.state = state;
        if (state == 1) {
            collapsedHeight = getHeight();
        }
    }

    @Override protected final Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Only targetHeight is persisted; the sentinel is saved as-is when no explicit height was
        // set.
        savedState.savedTargetHeight = targetHeight;
        return savedState;
    }

    @Override protected final void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }

        SavedState ss = (SavedState) parcelable;
        super.onRestoreInstanceState(ss.getSuperState());

        // Kept pending because the content view or layout may not exist yet.
        pendingState = ss;
        restorePendingState();
    }

    private void restorePendingState() {
        if (pendingState == null || contentView == null) {
            // state not available or view not yet initialized
            return;
        }
        // Apply the saved height on the next global layout.
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Applied without overscroll, so the saved height is clamped into the current
                // bounds; a saved sentinel that differs from the current target is clamped to the
                // maximum.
                if (contentView != null && pendingState != null) {
                    if (pendingState.savedTargetHeight != targetHeight) {
                        setTargetHeight(pendingState.savedTargetHeight, false);
                    }
                }
                // Cleared after the first callback, so the saved height is applied at most once.
                pendingState = null;
            }
        });
    }

    /**
     * Exposes the protected setMeasuredDimension to package code; the value then acts as a floor
     * in onMeasure's unconstrained path.
     */
    final void setMeasuredHeight(int measuredHeight) {
        int width = getMeasuredWidth();
        setMeasuredDimension(width, measuredHeight);
        requestLayout();
    }

    /**
     * Parcels the superclass state followed by one int, and the constructor reads them back in the
     * same order.
     */
    static final class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int savedTargetHeight;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            savedTargetHeight = in.readInt();
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedTargetHeight);
        }
    }

    final class FlingListener extends GestureHandler.GestureListener {
        /**
         * Ignores flings on a hidden sheet and flings whose vertical speed is below 1000 in
         * absolute value, then returns true whenever it passes that check.
         */
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (state == 4 || Math.abs(velocityY) < 1000f) {
                return false;
            }
            // A downward fling shrinks to the minimum. If the sheet is already there, it projects
            // 0.1 of the velocity: a target of 100 with a velocity of 1500 gives -50, which is
            // below 50, so the sheet hides. An upward fling expands to the maximum.
            if (velocityY > 0) {
                if (getHeight() > getMinHeight()) {
                    animator.animateTo(getHeight(), getMinHeight());
                } else if ((float) targetHeight - velocityY * 0.1f < getMinHeight() * 0.5f) {
                    hide(true);
                }
            } else if (getHeight() < getMaxHeight()) {
                animator.animateTo(getHeight(), getMaxHeight());
            }
            return true;
        }
    }
}
