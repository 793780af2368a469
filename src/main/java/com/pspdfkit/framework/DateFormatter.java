/*
 * Formats the current moment with the date and time formats that the user's system settings give
 * for the context.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * The current date and time as the user's settings write them.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    @NonNull
    public static String getDateString(@NonNull Context context) {
        return DateFormat.getDateFormat(context).format(new Date());
    }

    @NonNull
    public static String getTimeString(@NonNull Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }

    @NonNull
    public static String getDateTimeString(@NonNull Context context) {
        // One Date feeds both parts, so the date and the time come from the same instant even
        // across midnight.
        Date now = new Date();
        return DateFormat.getDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now);
    }
}
