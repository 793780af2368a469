/*
 * Runnable that applies the height captured at construction to the animator's sheet, resets its
 * vertical translation to 0, and then sets state 1.
 */
package com.pspdfkit.framework;

final class ResizeDownEndAction implements Runnable {
    final HeightAnimator heightAnimator;
    final int measuredHeight;

    ResizeDownEndAction( final HeightAnimator heightAnimator, final int measuredHeight )
    {
        this.heightAnimator = heightAnimator;
        this.measuredHeight = measuredHeight;
    }

    @Override
    public final void run()
    {
        heightAnimator.sheet.setMeasuredHeight( measuredHeight );
        heightAnimator.sheet.setTranslationY( 0 );
        heightAnimator.sheet.setState( 1 );
    }
}
