package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the native engine's PDF date conversion, handing on to PDFBox's DateConverter.
 */
public final class NativeDateUtilities {
    private NativeDateUtilities() {
    }

    /** The instant of a PDF date string, or null when it cannot be read. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String pdfDate) {
        Calendar calendar = DateConverter.toCalendar(pdfDate);
        return calendar == null ? null : calendar.getTime();
    }

    /** The date as a PDF date string in the default time zone. */
    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
