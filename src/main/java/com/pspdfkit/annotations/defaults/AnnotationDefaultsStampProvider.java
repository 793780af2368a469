/*
 * Defaults provider that also supplies the list of items the stamp picker offers, each a
 * StampPickerItem.
 */
package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * The stamps the stamp picker offers.
 */
public interface AnnotationDefaultsStampProvider extends AnnotationDefaultsProvider {
    @NonNull
    List<StampPickerItem> getStampsForPicker();
}
