/*
 * Picks the largest whole unit for the gap between now and the given time, using integer division
 * so any remainder is dropped.
 */
package com.mellarel.grdandroid.utils;

/**
 * Turns a past moment into a short "time ago" text.
 */
public class LastDate {
    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * @param time epoch milliseconds
     */
    public static String getTimeAgo(long time) {
        // A time in the future gives a negative diff, which falls into the first branch and reads
        // "just now".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < HOUR_MILLIS) {
            // For example, a gap of 150000 ms is not under 120000 but is under 3600000, so 150000
            // / 60000 = 2 gives "2 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "an hour ago";
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 2 * DAY_MILLIS) {
            return "yesterday";
        }
        return diff / DAY_MILLIS + " days ago";
    }
}
