package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The library's log: Android log messages with a priority and tag, formatted with their arguments
 * when there are any.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Object... args) {
        Log.println(priority, tag, format(message, args));
    }

    public static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @NonNull String message,
                           @Nullable Object... args) {
        String text = format(message, args);
        // The stack trace follows the message on the next lines of the same log entry.
        Log.println(priority, tag, throwable == null ? text : text + '\n' + Log.getStackTraceString(throwable));
    }

    @NonNull
    private static String format(@NonNull String message, @Nullable Object[] args) {
        // Without arguments the message is not formatted, so a literal % needs no escaping; with
        // arguments it must be a valid format string.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
