package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/**
 * The default icon of notes and the icons to choose from.
 */
public interface AnnotationDefaultsNoteIconProvider extends AnnotationDefaultsProvider {
    /**
     * Never null. These are the icon names note annotations can take.
     */
    @NonNull
    String[] getAvailableIconNames();

    @NonNull
    String getDefaultIconName();
}
