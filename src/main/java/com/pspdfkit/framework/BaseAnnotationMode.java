/*
 * Base for annotation modes that holds the Context and the ActiveModeHost; exitActiveMode passes
 * the exit request to that host.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class BaseAnnotationMode {
    @NonNull
    protected ActiveModeHost modeHost;
    @NonNull
    protected Context context;

    public BaseAnnotationMode(@NonNull Context context, @NonNull ActiveModeHost modeHost) {
        this.context = context;
        this.modeHost = modeHost;
    }

    public void exitActiveMode() {
        this.modeHost.exitCurrentlyActiveMode();
    }
}
