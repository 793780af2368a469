/*
 * Holds viewer settings for a PDF fragment that cannot change once built: page scrolling, fitting
 * and layout, background color, editing and color flags, and three lists that filter annotation
 * types and tools. A configuration is only made through Builder.build(), and its constructor
 * copies every builder value and list, so later builder changes never reach a built configuration.
 * To pass through a Parcel, each field is written in a fixed order; CREATOR reads them back in
 * that same order into a fresh Builder and builds the copy from it. Five getters return fixed
 * values instead of fields.
 */
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How a {@link com.pspdfkit.ui.PdfFragment} shows and lets the user work with a document. Built
 * with {@link Builder}; it can be kept in a fragment's arguments.
 */
public final class PdfConfiguration implements Parcelable {
    @NonNull private final PageScrollDirection scrollDirection;
    @NonNull private final PageScrollMode scrollMode;
    @NonNull private final PageFitMode fitMode;
    @NonNull private final PageLayoutMode layoutMode;
    @ColorInt private final int backgroundColor;
    private final boolean formEditingEnabled;
    private final boolean annotationEditingEnabled;
    private final boolean invertColors;
    private final boolean toGrayscale;
    private final boolean playMultipleMediaInstances;
    /**
     * Declared as ArrayList, not List, so writeToParcel can hand it to writeSerializable and
     * CREATOR can cast what it reads back to ArrayList.
     */
    @NonNull private final ArrayList<AnnotationType> excludedAnnotationTypes;
    @NonNull private final ArrayList<AnnotationType> editableAnnotationTypes;
    @NonNull private final ArrayList<AnnotationTool> enabledAnnotationTools;

    /**
     * Only Builder.build() calls this. The three lists are copied into new ArrayLists, so the
     * configuration never shares a list with the builder. This matters because a builder's lists
     * may belong to another configuration (see Builder(PdfConfiguration)).
     */
    private PdfConfiguration(Builder builder) {
        scrollDirection = builder.scrollDirection;
        scrollMode = builder.scrollMode;
        fitMode = builder.fitMode;
        layoutMode = builder.layoutMode;
        backgroundColor = builder.backgroundColor;
        formEditingEnabled = builder.formEditingEnabled;
        annotationEditingEnabled = builder.annotationEditingEnabled;
        invertColors = builder.invertColors;
        toGrayscale = builder.toGrayscale;
        playMultipleMediaInstances = builder.playMultipleMediaInstances;
        excludedAnnotationTypes = new ArrayList<>(builder.excludedAnnotationTypes);
        editableAnnotationTypes = new ArrayList<>(builder.editableAnnotationTypes);
        enabledAnnotationTools = new ArrayList<>(builder.enabledAnnotationTools);
    }

    @NonNull
    public PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    @NonNull
    public PageScrollMode getScrollMode() {
        return scrollMode;
    }

    @NonNull
    public PageFitMode getFitMode() {
        return fitMode;
    }

    @NonNull
    public PageLayoutMode getLayoutMode() {
        return layoutMode;
    }

    /** The color behind the pages. */
    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isFormEditingEnabled() {
        return formEditingEnabled;
    }

    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    /** Whether the selected annotation can be resized with its handles. */
    public boolean getSelectedAnnotationResizeEnabled() {
        // Fixed value: it is not a field, Builder cannot set it and it is not parceled, so every
        // configuration returns true. The same holds for the other constant getters below.
        return true;
    }

    /** Whether guides show and snap while the selected annotation is resized. */
    public boolean getSelectedAnnotationResizeGuidesEnabled() {
        return true;
    }

    /** How near, in pixels, a resize must come to a guide to snap to it. */
    public float getResizeGuideSnapAllowance() {
        return 20f;
    }

    /** The dash pattern of the guide lines: lengths of dashes and gaps, in pixels. */
    @NonNull
    public List<Integer> getGuideLineIntervals() {
        // Arrays.asList makes a new fixed-size list on each call: a 12 px dash, then a 6 px gap.
        // Setting an element works, but add or remove throws UnsupportedOperationException.
        return Arrays.asList(12, 6);
    }

    /** Whether annotation texts may be shared. */
    public boolean isTextSharingEnabled() {
        return true;
    }

    public boolean isInvertColors() {
        return invertColors;
    }

    public boolean isToGrayscale() {
        return toGrayscale;
    }

    public boolean isPlayingMultipleMediaInstancesEnabled() {
        return playMultipleMediaInstances;
    }

    /** Annotation types that are not drawn on the pages. */
    @NonNull
    public ArrayList<AnnotationType> getExcludedAnnotationTypes() {
        return excludedAnnotationTypes;
    }

    /** Annotation types that may be edited; an empty list allows every type. */
    @NonNull
    public List<AnnotationType> getEditableAnnotationTypes() {
        return editableAnnotationTypes;
    }

    /** The annotation tools that may be used; an empty list allows every tool. */
    @NonNull
    public List<AnnotationTool> getEnabledAnnotationTools() {
        return enabledAnnotationTools;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors, only strings, an int, a boolean
        // array and serialized lists.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR.createFromParcel, field for
        // field. Enums are written by name, so a name that CREATOR's valueOf doesn't know throws
        // IllegalArgumentException on reading.
        dest.writeString(scrollDirection.name());
        dest.writeString(scrollMode.name());
        dest.writeString(fitMode.name());
        dest.writeString(layoutMode.name());
        dest.writeInt(backgroundColor);
        // The five flags travel as one array in this fixed order, and CREATOR unpacks them by
        // index from an array of exactly five. A new flag needs changes to this array, that size
        // and those indices together, because Parcel.readBooleanArray throws when the lengths
        // differ.
        dest.writeBooleanArray(new boolean[]{formEditingEnabled, annotationEditingEnabled, invertColors, toGrayscale, playMultipleMediaInstances});
        dest.writeSerializable(excludedAnnotationTypes);
        dest.writeSerializable(editableAnnotationTypes);
        dest.writeSerializable(enabledAnnotationTools);
    }

    public static final Creator<PdfConfiguration> CREATOR = new Creator<PdfConfiguration>() {
        @Override
        @SuppressWarnings("unchecked")
        public PdfConfiguration createFromParcel(Parcel in) {
            // Starts from a default Builder and sets the four page enums through its setters.
            // Fields without a public setter are assigned directly below, which is allowed because
            // CREATOR sits inside the outer class of the nested Builder.
            Builder builder = new Builder()
                    .scrollDirection(PageScrollDirection.valueOf(in.readString()))
                    .scrollMode(PageScrollMode.valueOf(in.readString()))
                    .fitMode(PageFitMode.valueOf(in.readString()))
                    .layoutMode(PageLayoutMode.valueOf(in.readString()));
            builder.backgroundColor = in.readInt();
            boolean[] flags = new boolean[5];
            in.readBooleanArray(flags);
            builder.formEditingEnabled = flags[0];
            builder.annotationEditingEnabled = flags[1];
            builder.invertColors = flags[2];
            builder.toGrayscale = flags[3];
            builder.playMultipleMediaInstances = flags[4];
            // These are unchecked casts: only the ArrayList type is checked here. An element of
            // the wrong type surfaces as a ClassCastException where that element is later used.
            builder.excludedAnnotationTypes = (ArrayList<AnnotationType>) in.readSerializable();
            builder.editableAnnotationTypes = (ArrayList<AnnotationType>) in.readSerializable();
            builder.enabledAnnotationTools = (ArrayList<AnnotationTool>) in.readSerializable();
            return builder.build();
        }

        @Override
        public PdfConfiguration[] newArray(int size) {
            return new PdfConfiguration[size];
        }
    };

    /**
     * Builds a {@link PdfConfiguration}. By default pages scroll horizontally one at a time, fit
     * the screen, and show facing pages where the screen allows it.
     */
    public static final class Builder {
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
        /**
         * Color.rgb sets alpha to 0xFF, so the default is an opaque gray with all three channels
         * at 0xEE.
         */
        private int backgroundColor = Color.rgb(0xEE, 0xEE, 0xEE);
        /**
         * In Builder(), form and annotation editing start on; color inversion, grayscale and
         * playing several media instances start off; and the three lists start empty.
         */
        private boolean formEditingEnabled = true;
        private boolean annotationEditingEnabled = true;
        private boolean invertColors = false;
        private boolean toGrayscale = false;
        private boolean playMultipleMediaInstances = false;
        private List<AnnotationType> excludedAnnotationTypes = new ArrayList<>();
        private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();
        private List<AnnotationTool> enabledAnnotationTools = new ArrayList<>();

        public Builder() {
        }

        /** A builder with the settings of the configuration, to change some of them. */
        public Builder(@NonNull PdfConfiguration configuration) {
            // Takes over every field, including the configuration's three list objects themselves.
            // Because build() copies those lists, the new configuration and the old one still end
            // up with separate lists.
            scrollDirection = configuration.scrollDirection;
            scrollMode = configuration.scrollMode;
            fitMode = configuration.fitMode;
            layoutMode = configuration.layoutMode;
            backgroundColor = configuration.backgroundColor;
            formEditingEnabled = configuration.formEditingEnabled;
            annotationEditingEnabled = configuration.annotationEditingEnabled;
            invertColors = configuration.invertColors;
            toGrayscale = configuration.toGrayscale;
            playMultipleMediaInstances = configuration.playMultipleMediaInstances;
            excludedAnnotationTypes = configuration.excludedAnnotationTypes;
            editableAnnotationTypes = configuration.editableAnnotationTypes;
            enabledAnnotationTools = configuration.enabledAnnotationTools;
        }

        public Builder scrollDirection(@NonNull PageScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        public Builder scrollMode(@NonNull PageScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }

        public Builder fitMode(@NonNull PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        public Builder layoutMode(@NonNull PageLayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        /**
         * Only switches form editing off; no builder method switches it back on. Background color,
         * annotation editing, the color flags, media playback and the lists also have no setter
         * here. They keep their defaults unless taken from a configuration or restored by CREATOR.
         */
        public Builder disableFormEditing() {
            this.formEditingEnabled = false;
            return this;
        }

        /**
         * Each call builds a new, independent configuration from the builder's current values, so
         * one builder can produce several variants between setter calls.
         */
        public PdfConfiguration build() {
            return new PdfConfiguration(this);
        }
    }
}
