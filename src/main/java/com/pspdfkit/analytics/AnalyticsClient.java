package com.pspdfkit.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * An application object that receives the library's analytics events once registered.
 */
public interface AnalyticsClient {
    /** One event: its name and its data. */
    void onEvent(@NonNull String name, @NonNull Bundle data);
}
