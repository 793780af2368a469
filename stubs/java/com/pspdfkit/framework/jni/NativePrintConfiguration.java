package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the native engine's print settings: the pages to print, the paper size in points,
 * the resolution, monochrome and preview. The stand-in's print renders don't go through the page
 * cache it is given (they are at print sizes the screen never shows).
 */
public final class NativePrintConfiguration {
    @NonNull final NativeDocument document;
    @NonNull Set<Integer> pagesToPrint = new HashSet<>();
    int mediaWidth;
    int mediaHeight;
    int density = 150;
    boolean monochrome;
    boolean preview;
    @Nullable NativePageCache cache;

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull HashSet<Integer> pages) {
        pagesToPrint = new HashSet<>(pages);
    }

    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
    }

    /** Dots per inch of the page renders. */
    public void setDensity(int density) {
        this.density = density;
    }

    public void setMonochrome(boolean monochrome) {
        this.monochrome = monochrome;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setCache(@Nullable NativePageCache cache) {
        this.cache = cache;
    }
}
