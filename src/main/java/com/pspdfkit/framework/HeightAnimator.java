/*
 * Drives the height of a BottomSheetLayout with a ValueAnimator. animateTo cancels any running
 * work, puts the sheet into state 3, feeds each animated value into setTargetHeight, and sets
 * state 1 when the animation ends. cancelAnimation also stops the sheet's view property animation.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Animates the height of a {@link BottomSheetLayout}.
 */
final class HeightAnimator {
    /**
     * The view to animate.
     */
    @NonNull
    final BottomSheetLayout sheet;
    /**
     * Holds the animator from the latest animateTo call and is null before the first call; it is
     * kept so cancelAnimation can stop it.
     */
    @Nullable
    private ValueAnimator animator;

    public HeightAnimator( @NonNull final BottomSheetLayout target )
    {
        this.sheet = target;
    }

    /**
     * Cancels any running animations.
     */
    public final void cancelAnimation()
    {
        sheet.animate().cancel();
        final ValueAnimator animator = this.animator;
        if( animator != null )
        {
            animator.cancel();
        }
    }

    /**
     * Animates the height of the target through the given values.
     *
     * @param currentHeight Height values to animate through.
     */
    public final void animateTo( int... currentHeight )
    {
        final Interpolator resizeAnimationInterpolator = new OvershootInterpolator();

        // Cancelling first matters because ValueAnimator.cancel fires onAnimationEnd. The old
        // animator therefore sets state 1 before the new state 3 is applied, not after it.
        cancelAnimation();

        // State 3 while the animation runs.
        sheet.setState( 3 );

        // Example: animateTo(300, 500) runs from 300 to 500 in 200 ms, and the overshoot
        // interpolator carries values briefly past 500 before settling.
        animator = ValueAnimator.ofInt( currentHeight );
        animator.setInterpolator( resizeAnimationInterpolator );
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate( final ValueAnimator animation )
            {
                sheet.setTargetHeight( (int) animation.getAnimatedValue(), true );
            }
        } );
        animator.addListener( new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd( final Animator animation )
            {
                sheet.setState( 1 );
            }
        } );
        animator.setDuration( 200L );
        animator.start();
    }
}
