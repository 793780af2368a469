package com.pspdfkit.ui.drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable that is drawn over a page, in the coordinates of the page's view.
 */
public abstract class PdfDrawable extends Drawable {
}
