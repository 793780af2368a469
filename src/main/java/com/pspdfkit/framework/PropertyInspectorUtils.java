package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.pspdfkit.R;
import com.pspdfkit.ui.PdfFragment;

/**
 * Static helpers that resolve the property inspector theme style and page geometry.
 */
public final class PropertyInspectorUtils {

    private static final int[] styleableAttrs = R.styleable.pspdf__PropertyInspector;
    private static final int styleAttr = R.attr.pspdf__propertyInspectorStyle;
    private static final int defaultStyle = R.style.pspdf__PropertyInspector;

    @NonNull
    public static TypedArray obtainStyledAttributes( @NonNull Context context )
    {
        // Resolves the styleable attributes from the theme attribute, falling back to the default
        // style when the theme does not set it. The caller owns the returned TypedArray.
        return context.getTheme().obtainStyledAttributes( null, styleableAttrs, styleAttr, defaultStyle );
    }

    /**
     * Returns the resource id of the currently set PropertyInspector style.
     * Can be set via {@link R.attr#pspdf__propertyInspectorStyle}.
     */
    @StyleRes
    public static int getStyleResId( @NonNull Context context )
    {
        return ThemeAttributes.getThemeResourceId( context, styleAttr, defaultStyle );
    }

    /**
     * Returns the page to view transformation of the current page, with the zoom scale
     * compensated.
     *
     * @param pdfFragment The PdfFragment of the rendered page.
     * @param matrix The matrix to modify or null if the matrix should be created.
     * @return the provided matrix or a newly created matrix.
     */
    @NonNull
    public static Matrix createPageToViewMatrix( @NonNull PdfFragment pdfFragment, @Nullable Matrix matrix )
    {
        // Allocates a new matrix only when none is passed in, so callers can reuse one across
        // calls.
        if( matrix == null )
        {
            matrix = new Matrix();
        }
        final int pageIndex = pdfFragment.getPageIndex();
        float zoomScale = pdfFragment.getZoomScale( pageIndex );
        pdfFragment.getPageToViewTransformation( pageIndex, matrix );
        // Divides out the zoom, so at zoom 2 the scale is halved and the result reflects
        // page-to-view at zoom 1.
        matrix.postScale( 1f / zoomScale, 1f / zoomScale );

        return matrix;
    }

}
