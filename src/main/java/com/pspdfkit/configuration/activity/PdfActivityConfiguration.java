/*
 * Bundles a PdfConfiguration for the document view with switches for eight activity features and a
 * search type, none of which can change after building. Builder takes the fragment configuration
 * up front, starts with every feature on and inline search, and lets each value be changed by a
 * chained call. build() hands the builder to the constructor, which copies each value. The
 * PdfConfiguration is kept by reference, not copied.
 */
package com.pspdfkit.configuration.activity;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/**
 * How a PDF activity shows a document: the fragment's configuration, and which of the activity's
 * features (the toolbar items and the views they open) are on. Everything is on by default.
 */
public final class PdfActivityConfiguration {
    @NonNull private final PdfConfiguration configuration;
    private final boolean outlineEnabled;
    private final boolean annotationListEnabled;
    private final boolean bookmarkListEnabled;
    private final boolean searchEnabled;
    private final boolean settingsItemEnabled;
    private final boolean shareEnabled;
    private final boolean printingEnabled;
    private final boolean thumbnailGridEnabled;
    private final int searchType;

    /**
     * Package-private, so code outside this package gets instances only through Builder.build().
     */
    PdfActivityConfiguration(@NonNull Builder builder) {
        configuration = builder.configuration;
        outlineEnabled = builder.outlineEnabled;
        annotationListEnabled = builder.annotationListEnabled;
        bookmarkListEnabled = builder.bookmarkListEnabled;
        searchEnabled = builder.searchEnabled;
        settingsItemEnabled = builder.settingsItemEnabled;
        shareEnabled = builder.shareEnabled;
        printingEnabled = builder.printingEnabled;
        thumbnailGridEnabled = builder.thumbnailGridEnabled;
        searchType = builder.searchType;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public boolean isAnnotationListEnabled() {
        return annotationListEnabled;
    }

    public boolean isBookmarkListEnabled() {
        return bookmarkListEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isSettingsItemEnabled() {
        return settingsItemEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isPrintingEnabled() {
        return printingEnabled;
    }

    public boolean isThumbnailGridEnabled() {
        return thumbnailGridEnabled;
    }

    /** How search is shown: {@link #SEARCH_INLINE} or {@link #SEARCH_MODULAR}. */
    public int getSearchType() {
        // Returns the value given to Builder.searchType unchanged, or SEARCH_INLINE if it was
        // never set.
        return searchType;
    }

    /** Search in the toolbar. */
    public static final int SEARCH_INLINE = 0;
    /** Search in a view over the document, opened once the toolbar's menu has closed. */
    public static final int SEARCH_MODULAR = 1;

    public static final class Builder {
        /**
         * The only value without a default: it comes from the constructor and has no setter, so
         * each Builder is tied to one fragment configuration.
         */
        @NonNull private PdfConfiguration configuration;
        private boolean outlineEnabled = true;
        private boolean annotationListEnabled = true;
        private boolean bookmarkListEnabled = true;
        private boolean searchEnabled = true;
        private boolean settingsItemEnabled = true;
        private boolean shareEnabled = true;
        private boolean printingEnabled = true;
        private boolean thumbnailGridEnabled = true;
        /**
         * Every flag starts true and search starts inline, so new Builder(configuration).build()
         * turns on every feature; setter calls switch single features off.
         */
        private int searchType = SEARCH_INLINE;

        public Builder(@NonNull PdfConfiguration configuration) {
            this.configuration = configuration;
        }

        /**
         * Each setter overwrites one value and returns this builder so calls chain; the last call
         * for a value wins.
         */
        public Builder outlineEnabled(boolean enabled) {
            outlineEnabled = enabled;
            return this;
        }

        public Builder annotationListEnabled(boolean enabled) {
            annotationListEnabled = enabled;
            return this;
        }

        public Builder bookmarkListEnabled(boolean enabled) {
            bookmarkListEnabled = enabled;
            return this;
        }

        public Builder searchEnabled(boolean enabled) {
            searchEnabled = enabled;
            return this;
        }

        public Builder settingsItemEnabled(boolean enabled) {
            settingsItemEnabled = enabled;
            return this;
        }

        public Builder shareEnabled(boolean enabled) {
            shareEnabled = enabled;
            return this;
        }

        public Builder printingEnabled(boolean enabled) {
            printingEnabled = enabled;
            return this;
        }

        public Builder thumbnailGridEnabled(boolean enabled) {
            thumbnailGridEnabled = enabled;
            return this;
        }

        /**
         * Stores the int as given; pass SEARCH_INLINE or SEARCH_MODULAR.
         */
        public Builder searchType(int searchType) {
            this.searchType = searchType;
            return this;
        }

        @NonNull
        public PdfActivityConfiguration build() {
            // Each call makes a new configuration from the current values, so the builder can be
            // changed and reused afterwards without touching earlier results.
            return new PdfActivityConfiguration(this);
        }
    }
}
