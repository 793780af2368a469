package com.pspdfkit.events;

import android.support.annotation.IntRange;

import com.pspdfkit.document.PdfDocument;

/**
 * Holder of event types; it cannot be instantiated.
 */
public final class Events {

    private Events() {}

    /**
     * Event that gets posted when the current page changes.
     *
     * Use {@link #OnPageChanged(int)} as constructor.
     */
    public static class OnPageChanged extends Event {
        public final int pageIndex;

        public OnPageChanged(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageIndex=" + pageIndex +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OnPageChanged that = (OnPageChanged)o;
            // Equality depends on pageIndex alone.
            return pageIndex == that.pageIndex;
        }

        @Override
        public int hashCode() {
            // Returning pageIndex directly keeps hashCode consistent with equals.
            return pageIndex;
        }
    }

    /**
     * Event that gets posted when a controller's zoom scale changes.
     */
    public static class OnZoomScaleFactorChanged extends Event {
        /**
         * The document whose zoom level has been changed.
         */
        public final PdfDocument document;

        /**
         * The current zoom level.
         */
        public final float zoomScaleFactor;

        /**
         * The page index for which the zoom level has been changed.
         */
        @IntRange(from = 0)
        public final int pageIndex;

        /**
         * The parameter order (pageIndex, then zoomScaleFactor) differs from the field assignment
         * order. The int and float types make the two arguments easy to swap by mistake at call
         * sites.
         */
        public OnZoomScaleFactorChanged(final PdfDocument document, @IntRange(from = 0) int pageIndex, final float zoomScaleFactor) {
            this.document = document;
            this.zoomScaleFactor = zoomScaleFactor;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * The base event type.
     */
    public static abstract class Event {}
}
