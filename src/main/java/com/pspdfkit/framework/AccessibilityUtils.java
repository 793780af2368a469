package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * The library's texts, looked up for the view that shows them (which may be null).
 */
public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    /** The string resource, formatted with the arguments when there are any. */
    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId, @Nullable View view, Object... args) {
        // A null or empty array counts as no arguments. The resource then comes back unformatted,
        // so a literal percent sign in it is not read as a format specifier.
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    @NonNull
    public static String getLocalizedString(@NonNull Context context, @StringRes int resId, @Nullable View view) {
        // Passes no format arguments, so the string comes back as written.
        return getString(context, resId, view);
    }
}
