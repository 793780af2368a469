/*
 * Holds the annotation and form-selection theme settings in two shared static fields and hands out
 * values derived from them. Both fields start null and must be set before their getters run, or a
 * PSPDFKitException is thrown, and the form-color helpers go through those getters. The helpers
 * first ask the text-states service whether form editing or AcroForm support is available and
 * return transparent when it is not. Separately, the configuration's list of excluded annotation
 * types is turned into an EnumSet.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitException;

import java.util.ArrayList;
import java.util.EnumSet;

public final class ThemeConfigurations {

    /**
     * These are public, mutable and static, so any code can assign them, and every caller sees the
     * same instance; nothing here synchronizes access.
     */
    @Nullable public static AnnotationThemeConfiguration annotationThemeConfiguration;
    @Nullable public static FormSelectionThemeConfiguration formSelectionThemeConfiguration;

    @NonNull
    public static AnnotationThemeConfiguration getAnnotationThemeConfiguration() {
        if (annotationThemeConfiguration == null) {
            throw new PSPDFKitException(
                    "Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getAnnotationThemeConfiguration()");
        }

        return annotationThemeConfiguration;
    }

    @NonNull
    public static FormSelectionThemeConfiguration getFormSelectionThemeConfiguration() {
        if (formSelectionThemeConfiguration == null) {
            throw new PSPDFKitException(
                    "Make sure to call ConfigurationUtils#parseThemeConfigurations() before calling getFormSelectionThemeConfiguration()");
        }

        return formSelectionThemeConfiguration;
    }

    @NonNull
    public static EnumSet<AnnotationType> getExcludedAnnotationTypeSet(
            @NonNull PdfConfiguration pdfConfiguration) {
        final ArrayList<AnnotationType> excludedAnnotationTypes =
                pdfConfiguration.getExcludedAnnotationTypes();
        // EnumSet.copyOf cannot infer the enum type from an empty collection that isn't an EnumSet
        // and throws IllegalArgumentException, so the empty case builds the set explicitly.
        if (excludedAnnotationTypes.isEmpty()) {
            return EnumSet.noneOf(AnnotationType.class);
        }

        return EnumSet.copyOf(excludedAnnotationTypes);
    }

    @ColorInt
    public static int getAnnotationThemeColor(
            @NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        // When forms can't be edited, 0 is returned before the theme configuration is read, so an
        // unset configuration causes no exception on this path.
        if (!ServiceLocator.getTextStates().canEditForms(configuration, document)) {
            return Color.TRANSPARENT;
        }

        return getFormSelectionThemeConfiguration().formHighlightColor;
    }

    @ColorInt
    @Nullable
    public static Integer getFormSelectionHighlightColor() {
        // There are three outcomes: 0 when AcroForms are unsupported, null when the theme color is
        // transparent, and otherwise the color boxed as an Integer.
        if (!ServiceLocator.getTextStates().supportsAcroForms()) {
            return Color.TRANSPARENT;
        }
        final int formSelectionHighlightColor =
                getFormSelectionThemeConfiguration().formSelectionHighlightColor;
        if (formSelectionHighlightColor == Color.TRANSPARENT) {
            return null;
        }
        return formSelectionHighlightColor;
    }
}
