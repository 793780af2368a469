/*
 * Builds the property-inspector views for editing annotation properties: foreground, fill and
 * line-end fill colors, thickness, text size, border style and line end types. Each create method
 * reads its choices from a defaults provider passed in by the caller. It returns null when that
 * provider is null or offers nothing to choose from, so the caller can skip the picker. The color
 * methods check the palette and the current selection with validateInspectorColors before building
 * anything, and throw if the check fails. Every view gets a fixed resource id, and its label is
 * resolved through the shared context.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;

import java.util.List;

public class AnnotationInspectorFactory {

    /**
     * Used both as the parent context of every created view and to resolve each picker's label
     * through AccessibilityUtils.getString.
     */
    @NonNull final Context context;
    @NonNull final AnnotationPreferencesManager preferencesManager;
    /**
     * None of the create methods read from this manager; they receive their providers as
     * arguments, so the caller decides which provider feeds each picker.
     */
    @NonNull public final AnnotationDefaultsManager defaultsManager;

    public AnnotationInspectorFactory(@NonNull final Context context, @NonNull final AnnotationPreferencesManager preferencesManager, @NonNull
            final AnnotationDefaultsManager defaultsManager )
    {
        this.context = context;
        this.preferencesManager = preferencesManager;
        this.defaultsManager = defaultsManager;
    }

    /**
     * Returns null when the provider is missing or hasAvailableColors finds no color. Otherwise it
     * validates the selection against the palette and builds a labelled color picker. It shares
     * its view id with createForegroundColorDetailPicker, so a lookup by that id can't tell the
     * two apart.
     */
    @Nullable
    protected final PropertyInspectorView createForegroundColorPicker( @Nullable AnnotationDefaultsColorProvider annotationDefaultsColorProvider,
            @ColorInt int colorSelection, @Nullable ColorPickerInspectorView.ColorPickerListener colorPickerListener )
    {
        if( annotationDefaultsColorProvider == null || !hasAvailableColors( annotationDefaultsColorProvider ) )
        {
            return null;
        }

        // Runs before the view is constructed, so a rejected palette or selection throws
        // IllegalArgumentException and no picker is created.
        validateInspectorColors( colorSelection, annotationDefaultsColorProvider.getAvailableColors() );

        ColorPickerInspectorView colorPickerView = new ColorPickerInspectorView( context,
                AccessibilityUtils.getString( context, R.string.pspdf__edit_menu_color, null), annotationDefaultsColorProvider.getAvailableColors(),
                colorSelection, colorPickerListener );
        colorPickerView.setId( R.id.pspdf__annotation_inspector_view_foreground_color_picker );

        return colorPickerView;
    }

    /**
     * Follows the same flow as the foreground picker but reads getAvailableFillColors, with the
     * null and zero-length checks written inline. A provider that returns an empty array yields
     * null rather than an empty picker.
     */
    @Nullable
    protected final PropertyInspectorView createFillColorPicker( @Nullable AnnotationDefaultsFillColorProvider annotationDefaultsFillColorProvider,
            @ColorInt int colorSelection, @Nullable ColorPickerInspectorView.ColorPickerListener colorPickerListener )
    {
        if( annotationDefaultsFillColorProvider == null || annotationDefaultsFillColorProvider.getAvailableFillColors() == null
                || annotationDefaultsFillColorProvider.getAvailableFillColors().length == 0 )
        {
            return null;
        }

        validateInspectorColors( colorSelection, annotationDefaultsFillColorProvider.getAvailableFillColors() );

        ColorPickerInspectorView colorPickerView = new ColorPickerInspectorView( context,
                AccessibilityUtils.getString( context, R.string.pspdf__edit_menu_fill_color, null), annotationDefaultsFillColorProvider
                .getAvailableFillColors(),
                colorSelection, colorPickerListener );
        colorPickerView.setId( R.id.pspdf__annotation_inspector_view_fill_color_picker );

        return colorPickerView;
    }

    /**
     * Returns null when the range is empty or inverted, for example min 5 and max 5, because a
     * slider needs two distinct ends. The float bounds and the current value are truncated to int
     * for the slider, so min 1.5, max 40.9 and current 3.9 become 1, 40 and 3.
     */
    @Nullable
    protected final PropertyInspectorView createThicknessPicker(
            @Nullable AnnotationDefaultsThicknessProvider thicknessProvider,
            @FloatRange( from = 1 ) float currentThickness,
            @Nullable SliderPickerInspectorView.SliderPickerListener sliderPickerListener )
    {
        if( thicknessProvider == null || thicknessProvider.getMinThickness() >= thicknessProvider.getMaxThickness() )
        {
            return null;
        }

        SliderPickerInspectorView sliderView = new SliderPickerInspectorView(context,
                AccessibilityUtils.getString( context, R.string.pspdf__picker_thickness, null ),
                AccessibilityUtils.getString( context, R.string.pspdf__unit_pt, null ),
                (int) thicknessProvider.getMinThickness(),
                (int) thicknessProvider.getMaxThickness(),
                (int) currentThickness, sliderPickerListener );
        sliderView.setId( R.id.pspdf__annotation_inspector_view_thickness_picker );

        return sliderView;
    }

    /**
     * Creates a text size picker to be displayed in the property inspector.
     *
     * @param textSizeProvider The annotation textSizeProvider to provide text size specific information.
     * @param currentTextSize The currently selected text size.
     * @param sliderPickerListener The listener to be notified when text size changes.
     * @return A fully constructed text size picker to be displayed in the property inspector.
     */
    @Nullable
    protected final PropertyInspectorView createTextSizePicker(
            @Nullable AnnotationDefaultsTextSizeProvider textSizeProvider,
            @FloatRange( from = 1 ) float currentTextSize,
            @Nullable SliderPickerInspectorView.SliderPickerListener sliderPickerListener )
    {
        // Uses the same empty-range guard as the thickness picker: equal min and max give no
        // picker.
        if( textSizeProvider == null || textSizeProvider.getMinTextSize() >= textSizeProvider.getMaxTextSize() )
        {
            return null;
        }

        // The casts truncate toward zero, so a provider range of 8.5 to 72.0 with a current size
        // of 10.7 becomes a slider from 8 to 72 positioned at 10.
        SliderPickerInspectorView sliderView = new SliderPickerInspectorView( context,
                AccessibilityUtils.getString( context, R.string.pspdf__size, null),
                AccessibilityUtils.getString( context, R.string.pspdf__unit_pt, null ),
                (int) textSizeProvider.getMinTextSize(),
                (int) textSizeProvider.getMaxTextSize(),
                (int) currentTextSize, sliderPickerListener );
        sliderView.setId( R.id.pspdf__annotation_inspector_view_text_size_picker );

        return sliderView;
    }

    /**
     * Creates a border style picker to be displayed in the property inspector.
     *
     * @param borderStyleProvider The border style provider to provide border specific information.
     * @param borderStyle The currently selected border style.
     * @param dashArray An optional dash array specifying custom interval configuration.
     * @param borderStylePickerListener The listener to be notified when the border style changes.
     * @return A fully constructed border style picker to be displayed in the property inspector.
     */
    @Nullable
    protected final PropertyInspectorView createBorderStylePicker(
            @Nullable AnnotationDefaultsBorderStyleProvider borderStyleProvider,
            @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray,
            @Nullable BorderStylePickerInspectorView.BorderStylePickerListener borderStylePickerListener )
    {
        // A null or empty preset list returns null, and this check also guarantees that index 0
        // exists for the fallback below.
        if( borderStyleProvider == null || borderStyleProvider.getBorderStylePresets() == null || borderStyleProvider
                .getBorderStylePresets().isEmpty() )
        {
            return null;
        }
        List<BorderStylePreset> availableBorderStylePresets = borderStyleProvider.getBorderStylePresets();
        // This is the fallback when no preset matches both the annotation's style and its dash
        // pattern: the first preset is preselected.
        BorderStylePreset preselectedPreset = availableBorderStylePresets.get( 0 );
        for( BorderStylePreset borderStylePreset : availableBorderStylePresets )
        {
            // Matches on style identity and dash array. The reference check covers both arrays
            // being null, and otherwise List.equals compares element by element. Example: DASHED
            // with [3, 3] against the presets SOLID/null, DASHED/[1, 1] and DASHED/[3, 3] picks
            // the third, while a null dashArray never matches a preset whose array is non-null.
            if( borderStylePreset.getBorderStyle() == borderStyle && (dashArray == borderStylePreset.getDashArray() || (borderStylePreset
                    .getDashArray() != null && borderStylePreset.getDashArray()
                    .equals( dashArray ))) )
            {
                preselectedPreset = borderStylePreset;
                // If several presets match, the earliest one in the provider's list wins.
                break;
            }
        }

        BorderStylePickerInspectorView borderStyleView = new BorderStylePickerInspectorView( context,
                AccessibilityUtils.getString( context, R.string.pspdf__picker_line_style, null),
                availableBorderStylePresets, preselectedPreset,
                borderStylePickerListener );
        borderStyleView.setId( R.id.pspdf__annotation_inspector_view_border_style_picker );
        return borderStyleView;
    }

    /**
     * Same as {@link #createFillColorPicker(AnnotationDefaultsFillColorProvider, int,
     * ColorPickerInspectorView.ColorPickerListener)} except the label is only slightly different.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndFillColorPicker( @Nullable AnnotationDefaultsFillColorProvider
            annotationDefaultsFillColorProvider, @ColorInt int colorSelection, @Nullable ColorPickerInspectorView.ColorPickerListener colorPickerListener )
    {
        // Apart from its label string and view id, this method behaves like createFillColorPicker,
        // including the null return on an empty palette and the opacity check.
        if( annotationDefaultsFillColorProvider == null || annotationDefaultsFillColorProvider.getAvailableFillColors() == null
                || annotationDefaultsFillColorProvider.getAvailableFillColors().length == 0 )
        {
            return null;
        }

        validateInspectorColors( colorSelection, annotationDefaultsFillColorProvider.getAvailableFillColors() );

        ColorPickerInspectorView colorPickerView = new ColorPickerInspectorView( context,
                AccessibilityUtils.getString( context, R.string.pspdf__picker_line_ends_fill_color, null), annotationDefaultsFillColorProvider
                .getAvailableFillColors(),
                colorSelection, colorPickerListener );
        // This id differs from the fill picker's, so both pickers can coexist in one inspector and
        // still be found separately.
        colorPickerView.setId( R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker );

        return colorPickerView;
    }

    /**
     * Same as {@link #createForegroundColorPicker(AnnotationDefaultsColorProvider, int, ColorPickerInspectorView.ColorPickerListener)}
     * but creates a {@link ColorPickerInspectorDetailView}.
     */
    @Nullable
    protected final PropertyInspectorView createForegroundColorDetailPicker( @Nullable
            AnnotationDefaultsColorProvider annotationDefaultsColorProvider, @ColorInt int colorSelection,
            @NonNull ColorPickerInspectorDetailView.ColorPickerListener colorPickerListener )
    {
        if( annotationDefaultsColorProvider == null || !hasAvailableColors( annotationDefaultsColorProvider ) )
        {
            return null;
        }

        validateInspectorColors( colorSelection, annotationDefaultsColorProvider.getAvailableColors() );

        // The detail view takes no title string and gets its listener through
        // setOnColorPickedListener after construction, not through the constructor.
        ColorPickerInspectorDetailView colorPickerView = new ColorPickerInspectorDetailView( context,
                annotationDefaultsColorProvider.getAvailableColors(), colorSelection, false );
        colorPickerView.setOnColorPickedListener( colorPickerListener );
        colorPickerView.setId( R.id.pspdf__annotation_inspector_view_foreground_color_picker );

        return colorPickerView;
    }

    /**
     * Returns null when the provider is missing or lists no line end types. The title comes from
     * the caller rather than from a resource. isStart is passed to the view and also selects the
     * line-start or line-end view id, so a start picker and an end picker can sit side by side.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndTypePicker( @Nullable AnnotationDefaultsLineEndTypeProvider
            annotationDefaultsLineEndTypeProvider, @NonNull LineEndType selectedLineEndType, @NonNull String title, boolean isStart,
            @Nullable LineEndTypePickerInspectorView.LineEndTypePickerListener listener )
    {
        if( annotationDefaultsLineEndTypeProvider == null || annotationDefaultsLineEndTypeProvider.getAvailableLineEndTypes() == null
                || annotationDefaultsLineEndTypeProvider.getAvailableLineEndTypes().isEmpty() )
        {
            return null;
        }
        LineEndTypePickerInspectorView lineEndTypePickerInspectorView = new LineEndTypePickerInspectorView( context, title,
                annotationDefaultsLineEndTypeProvider.getAvailableLineEndTypes(), selectedLineEndType, isStart, listener );
        lineEndTypePickerInspectorView.setId( isStart ? R.id.pspdf__annotation_inspector_view_line_start_picker :
                R.id.pspdf__annotation_inspector_view_line_end_picker );

        return lineEndTypePickerInspectorView;
    }

    /** Returns true if the given default color provider provides at least a single color. */
    private static boolean hasAvailableColors( @NonNull AnnotationDefaultsColorProvider colorProvider )
    {
        // Treats a null array and a zero-length array the same way, as no colors.
        return colorProvider.getAvailableColors() != null && colorProvider.getAvailableColors().length > 0;
    }

    /**
     * Throws an exception if the given colors don't match the same transparency requirements.
     *
     * @param selection The selection color to validate.
     * @param otherColors Additional colors to validate.
     */
    private static void validateInspectorColors( @ColorInt int selection, @NonNull int[] otherColors )
    {
        // The palette and the single selection, wrapped in a one-element array, must both pass
        // ColorHelper.allColorsOpaque. If either fails, the IllegalArgumentException propagates
        // out of the calling create method.
        if( !ColorHelper.allColorsOpaque( otherColors ) || !ColorHelper.allColorsOpaque( new int[]{ selection } ) )
        {
            throw new IllegalArgumentException(
                    "Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT" );
        }
    }

}
