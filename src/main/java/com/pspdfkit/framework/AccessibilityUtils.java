package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * The library's texts for views and screen readers.
 */
public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     *
     * @param view the view the text is for, if any.
     */
    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId, @Nullable View view, @Nullable Object... args) {
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
