package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

/** View helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dpToPx(@NonNull Context context, int dp) {
        // The cast drops the fraction: 8 dp at density 1.5 gives 12 px, and 1 dp at density 0.75
        // gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Whether a pointer that went down at (x1, y1) and is now at (x2, y2) moved farther than the
     * touch slop, that is, made a drag rather than a tap.
     */
    public static boolean exceedsTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        final int dx = x2 - x1;
        final int dy = y2 - y1;
        // Squared distances avoid a square root. With a slop of 8, dx 5 and dy 6 give 61, which is
        // not above 64, so that is still a tap.
        return dx * dx + dy * dy > slop * slop;
    }

    /** Redraws the view (and so advances its scrolling) on the next animation frame. */
    public static void invalidateOnAnimation(@NonNull View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /** The activity a context belongs to, or null if it belongs to none. */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        // Activity is itself a ContextWrapper, so it is found inside the loop. The walk ends with
        // null at the first context that wraps nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A new drawable of the resource, not sharing its state with others; null if there is none. */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        // Resource id 0 means none; no lookup is made.
        Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(context, drawableRes);
        // Mutating keeps later tinting or alpha changes from reaching other drawables loaded from
        // the same resource.
        return drawable == null ? null : drawable.mutate();
    }

    /** Tints the text view's compound drawables (icons beside its text) with the colour. */
    public static void tintCompoundDrawables(@NonNull TextView textView, @ColorInt int color) {
        // The array holds start, top, end and bottom, in that order. Empty slots stay null.
        Drawable[] drawables = textView.getCompoundDrawablesRelative();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i] = tintDrawable(drawables[i], color);
            }
        }
        // The tinted drawables are new objects, so they are set again with their intrinsic bounds.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static float dpToPxFloat(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The drawable of the resource, tinted with the colour; null if there is none. */
    @Nullable
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int drawableRes, @ColorInt int color) {
        Drawable drawable = getDrawable(context, drawableRes);
        return drawable == null ? null : tintDrawable(drawable, color);
    }

    /** A mutable copy of the drawable, tinted with the colour. */
    @NonNull
    public static Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        // Mutating before wrapping keeps the tint from spreading to drawables that share this
        // one's state.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /** Gives the view a background of the colour with rounded corners (eight radii: x and y of each corner from top left). */
    public static void setRoundedBackground(@NonNull View view, @ColorInt int color, @NonNull float[] radii) {
        // With no inset and no inner radii, the shape is a solid fill. RoundRectShape reads eight
        // radii, so a shorter array fails.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(color);
        ViewCompat.setBackground(view, background);
    }

    public static void setBackgroundDrawable(@NonNull View view, @Nullable Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    /** Calls the listener at the view's next layout pass, once. */
    public static void addOnGlobalLayoutListener(@NonNull final View view, @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The wrapper removes itself before calling the listener, so layout changes the
                // listener makes cannot call it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }

    /** Calls the listener before the view is next drawn, once; its answer decides that draw. */
    public static void addOnGlobalLayoutListener(@NonNull final View view, @NonNull final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels that one draw.
                return listener.onPreDraw();
            }
        });
    }
}
