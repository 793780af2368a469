/*
 * Supplies the stamp picker contents: a fresh list of twenty items. Eighteen come from predefined
 * stamp types, followed by REVISED and REJECTED again with date and time subtext enabled. No
 * annotation properties are declared, and the class keeps only the context each item is built
 * with. The public constants give a default stamp width of 210 and height of 70, and the ratio
 * derived from them.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Default provider for stamp annotations. Implement {@link AnnotationDefaultsProvider} interface directly if
 * your use case differs.
 */
public class StampAnnotationDefaultsProvider implements AnnotationDefaultsStampProvider {
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_WIDTH = 210;
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT = 70;
    /**
     * Height divided by width: 70 / 210 = 0.333..., so at this ratio a stamp's height is one third
     * of its width. Both operands are float, so the division is not truncated to 0.
     */
    public static final float DEFAULT_STAMP_ANNOTATION_ASPECT_RATIO =
        DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT / DEFAULT_STAMP_ANNOTATION_PDF_WIDTH;

    /**
     * Passed to every StampPickerItem.fromPredefinedType call when building each item.
     */
    @NonNull
    private final Context context;

    public StampAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public List<StampPickerItem> getStampsForPicker() {
        // A new list is built on each call, so callers own the result and may change it without
        // affecting later calls; entries keep the order in which they are added here.
        List<StampPickerItem> stamps = new ArrayList<>();
        // Each entry starts from a predefined type and is finished with build(), keeping the
        // builder's other settings as they are.
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_APPROVED).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.DRAFT).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FINAL).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.COMPLETED).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CONFIDENTIAL).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_PUBLIC_RELEASE).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_FOR_PUBLIC_RELEASE).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_COMMENT).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.VOID).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.PRELIMINARY_RESULTS).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INFORMATION_ONLY).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.ACCEPTED).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INITIAL_HERE).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.SIGN_HERE).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.WITNESS).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).build());

        // These two come after the plain stamps. REJECTED therefore appears twice, once plain and
        // once with date and time subtext, with both withDateTimeSubtext flags set to true.
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REVISED).withDateTimeSubtext(true, true).build());
        stamps.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).withDateTimeSubtext(true, true).build());

        return stamps;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Empty set: no colour, thickness or other property is declared for stamps here.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
