/*
 * Mutable sizing rules for placing a stamp: the default box, whether to keep the content's aspect
 * ratio, and package-private minimum sizes used when clamping.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public final class StampPlacementSettings {
    public final Context context;
    public boolean keepAspectRatio = true;
    public float defaultWidth = 250.0f;
    public float defaultHeight = 250.0f;
    float minimumWidth = 32.0f;
    float minimumHeight = 32.0f;

    public StampPlacementSettings(@NonNull Context context) {
        this.context = context;
    }
}
