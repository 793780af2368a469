/*
 * Runnable that sets the animator's sheet to state 1 and then calls show on it, in that order.
 */
package com.pspdfkit.framework;

final class ShowEndAction implements Runnable {
    final HeightAnimator heightAnimator;

    ShowEndAction( final HeightAnimator heightAnimator )
    {
        this.heightAnimator = heightAnimator;
    }

    @Override
    public final void run()
    {
        heightAnimator.sheet.setState( 1 );
        heightAnimator.sheet.show();
    }
}
