package com.pspdfkit.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;

/** Class with various static utility methods to make device specific decisions. */
public final class DeviceUtils {

    /**
     * @return true if the device is in landscape mode.
     */
    public static boolean isLandscape(final @NonNull Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns whether multiple pages should be displayed at the same time.
     */
    public static boolean shouldShowDoublePage(
            @NonNull Context context,
            @Nullable PdfDocument document,
            @NonNull PdfConfiguration configuration) {

        // No consecutive pages are shown in CONTINUOUS scroll mode.
        if (configuration.getScrollMode() != PageScrollMode.PER_PAGE) {
            // Only PER_PAGE scroll mode can show two pages at once.
            return false;
        }

        // A null document skips the page count check, so the layout mode alone decides.
        if (document != null && document.getPageCount() <= 1) {
            return false;
        }

        // In AUTO mode two pages are shown in landscape with a smallest width of at least 540dp.
        boolean hasWidthForDoublePage =
                DeviceUtils.isLandscape(context) && DeviceUtils.isSmallestWidthAtLeast(context, 540);
        boolean isDoublePageMode =
                hasWidthForDoublePage && configuration.getLayoutMode() == PageLayoutMode.AUTO;
        // DOUBLE forces two pages regardless of orientation or screen size.
        boolean isDoublePageOnLayout =
                configuration.getLayoutMode() == PageLayoutMode.DOUBLE;

        return isDoublePageOnLayout || isDoublePageMode;
    }

    /** Calculates whether the device has a smallest width of at least a certain amount in dp. */
    public static boolean isSmallestWidthAtLeast(final @NonNull Context context, final int dp) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Converts pixels to dp and truncates; for example, 1080 px at density 2.625 gives 411 dp.
        final int width = (int) (displayMetrics.widthPixels / displayMetrics.density);
        final int height = (int) (displayMetrics.heightPixels / displayMetrics.density);
        // Taking the smaller side makes the result independent of the current rotation.
        return Math.min(width, height) >= dp;
    }

    /** @return true if the current device is very low on memory. */
    public static boolean isLowMemoryDevice(final @NonNull Context context) {
        ActivityManager actManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (ActivityManagerCompat.isLowRamDevice(actManager)) {
            return true;
        }

        // Integer division truncates, so a 95.9 MB heap counts as 95 and is below the 96 MB
        // threshold.
        long maxHeapSizeInMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);

        // Emulators can be configured to run with a very small amount of heap.
        if (maxHeapSizeInMb < 96) {
            // The prefix check only chooses whether to log the warning; any small heap still
            // returns true.
            if (Build.FINGERPRINT.startsWith("generic")) {
                Logger.log(
                        Log.ASSERT,
                        "PSPDFKit.Device",
                        "================ WARNING - Heap size in your emulator is set unrealistically low and might cause OOM issues which will not appear on actual devices. ================");
            }
            return true;
        }
        return false;
    }

    public static boolean isDebuggable(final @NonNull Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
