/*
 * Parses two yyyy-MM-dd strings and reports whether the first date is the same as or later than
 * the second.
 */
package com.pspdfkit.framework;

import android.support.annotation.VisibleForTesting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public final class DateComparator {

  @VisibleForTesting
  public static boolean isOnOrAfter(String date, String withDate) {

    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    GregorianCalendar currentDate = new GregorianCalendar();
    try {
      // When parsing fails, the calendar keeps the current time it was created with.
      currentDate.setTime(format.parse(date));
    } catch (ParseException ignored) {
    }

    GregorianCalendar fromDate = new GregorianCalendar();
    try {
      fromDate.setTime(format.parse(withDate));
    } catch (ParseException ignored) {
    }

    return currentDate.after(fromDate) || currentDate.equals(fromDate);
  }
}
