/*
 * Immutable description of one picker stamp: its subject, optional texts and colour, an optional
 * bitmap, and a default PDF size. It is built only through Builder, because both constructors are
 * package-private and fromPredefinedType is the public entry. createStampAnnotation turns an item
 * into a StampAnnotation, and mutate copies it through a Builder. The Parcelable support writes
 * and reads the fields in one fixed order.
 */
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.defaults.StampAnnotationDefaultsProvider;

import java.text.DateFormat;
import java.util.Date;

/**
 * One stamp the stamp picker offers: what a stamp annotation made from it shows, and its default
 * size on the page.
 */
public final class StampPickerItem implements Parcelable {
    @NonNull private final String subject;
    @Nullable private final String localizedSubject;
    @Nullable private final String subtext;
    private final float defaultPdfWidth;
    private final float defaultPdfHeight;
    /**
     * Null means createStampAnnotation leaves the annotation's colour as it is.
     */
    @Nullable @ColorInt private final Integer textColor;
    /**
     * Set only through the constructor (which CREATOR also uses) or through mutate, as Builder has
     * no method for it.
     */
    @Nullable private final Bitmap bitmap;

    StampPickerItem(@NonNull String subject, @Nullable String localizedSubject, @Nullable String subtext, float defaultPdfWidth,
                    float defaultPdfHeight, @Nullable Integer textColor, @Nullable Bitmap bitmap) {
        this.subject = subject;
        this.localizedSubject = localizedSubject;
        this.subtext = subtext;
        this.defaultPdfWidth = defaultPdfWidth;
        this.defaultPdfHeight = defaultPdfHeight;
        this.textColor = textColor;
        this.bitmap = bitmap;
    }

    /** A builder of an item for the predefined stamp, with its default size. */
    @NonNull
    public static Builder fromPredefinedType(@NonNull Context context, @NonNull PredefinedStampType type) {
        // The subject comes from the type and the localized subject from its title, so
        // NOT_APPROVED gives "NotApproved" and "Not Approved"; the size stays at the Builder's
        // defaults.
        return new Builder(type.getSubject()).withLocalizedSubject(type.getTitle());
    }

    @NonNull
    public String getSubject() {
        return subject;
    }

    @Nullable
    public String getLocalizedSubject() {
        return localizedSubject;
    }

    @Nullable
    public String getSubtext() {
        return subtext;
    }

    public float getDefaultPdfWidth() {
        return defaultPdfWidth;
    }

    public float getDefaultPdfHeight() {
        return defaultPdfHeight;
    }

    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Whether the user writes this stamp's text. */
    public boolean isCustomStamp() {
        // An exact, case-sensitive match on the CUSTOM subject, unlike
        // PredefinedStampType.fromSubject, which ignores case.
        return PredefinedStampType.CUSTOM.getSubject().equals(subject);
    }

    /** A copy of this item (StampCreatorView hands the copy on, as the item it edits changes). */
    @NonNull
    public StampPickerItem mutate() {
        Builder builder = new Builder(subject).withLocalizedSubject(localizedSubject).withSubtext(subtext)
            .withSize(defaultPdfWidth, defaultPdfHeight);
        // Builder fields are set directly because Builder has no setter for the bitmap; the copy
        // refers to the same Bitmap object.
        builder.textColor = textColor;
        builder.bitmap = bitmap;
        return builder.build();
    }

    /** A stamp annotation for the page with this item's subject and texts, at the origin in its default size. */
    @NonNull
    public StampAnnotation createStampAnnotation(@IntRange(from = 0) int pageIndex) {
        // Top is the height and bottom is zero, giving a box with top above bottom; for example,
        // width 200 and height 70 give RectF(0, 70, 200, 0).
        StampAnnotation stamp = new StampAnnotation(pageIndex, new RectF(0, defaultPdfHeight, defaultPdfWidth, 0), subject);
        stamp.setLocalizedSubject(localizedSubject);
        stamp.setSubtext(subtext);
        if (textColor != null) {
            stamp.setColor(textColor);
        }
        return stamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR.createFromParcel exactly; reordering
        // either side mixes up the three strings or the two floats.
        dest.writeString(subject);
        dest.writeString(localizedSubject);
        dest.writeString(subtext);
        dest.writeFloat(defaultPdfWidth);
        dest.writeFloat(defaultPdfHeight);
        // writeValue records a null marker, so a null colour comes back as null rather than as
        // zero.
        dest.writeValue(textColor);
        // writeParcelable also handles a null bitmap, which is read back as null.
        dest.writeParcelable(bitmap, flags);
    }

    public static final Creator<StampPickerItem> CREATOR = new Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, which lines these reads up with the writes
            // in writeToParcel.
            return new StampPickerItem(source.readString(), source.readString(), source.readString(), source.readFloat(),
                source.readFloat(), (Integer) source.readValue(Integer.class.getClassLoader()),
                (Bitmap) source.readParcelable(Bitmap.class.getClassLoader()));
        }

        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    /** Builds a {@link StampPickerItem}. */
    public static final class Builder {
        @NonNull private final String subject;
        @Nullable private String localizedSubject;
        @Nullable private String subtext;
        /**
         * The size defaults come from StampAnnotationDefaultsProvider's constants until withSize
         * overrides them.
         */
        private float width = StampAnnotationDefaultsProvider.DEFAULT_STAMP_ANNOTATION_PDF_WIDTH;
        private float height = StampAnnotationDefaultsProvider.DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT;
        @Nullable private Integer textColor;
        @Nullable private Bitmap bitmap;

        Builder(@NonNull String subject) {
            this.subject = subject;
        }

        @NonNull
        public Builder withLocalizedSubject(@Nullable String localizedSubject) {
            this.localizedSubject = localizedSubject;
            return this;
        }

        @NonNull
        public Builder withSubtext(@Nullable String subtext) {
            this.subtext = subtext;
            return this;
        }

        /** The subtext becomes the current date, time, or both, in the default locale's short form. */
        @NonNull
        public Builder withDateTimeSubtext(boolean date, boolean time) {
            // Both flags pick the date-and-time format, one flag picks date or time alone, and
            // neither leaves no format.
            DateFormat format = date && time ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                : date ? DateFormat.getDateInstance(DateFormat.SHORT) : time ? DateFormat.getTimeInstance(DateFormat.SHORT) : null;
            // With no format the subtext is cleared, undoing any earlier withSubtext; the time is
            // read once, at this call, not at build.
            subtext = format == null ? null : format.format(new Date());
            return this;
        }

        @NonNull
        public Builder withSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        @NonNull
        public Builder withTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        @NonNull
        public StampPickerItem build() {
            return new StampPickerItem(subject, localizedSubject, subtext, width, height, textColor, bitmap);
        }
    }
}
