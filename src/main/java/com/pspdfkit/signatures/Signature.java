/*
 * Holds a hand-drawn signature as a value: ink colour, line width, lines of points and an optional
 * signer identifier. Instances come only from create, which deep-copies the points into
 * unmodifiable lists, so later changes to the caller's lists or points never reach the signature.
 * Equality covers all four fields, and parceling writes them in a fixed order that CREATOR reads
 * back in the same order, rebuilding through create.
 */
package com.pspdfkit.signatures;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A hand-drawn signature: its lines (points in signature units, y up from the lowest point), their
 * colour and width, and the identifier of the signer who signs with it, if any.
 */
public final class Signature implements Parcelable {
    @ColorInt private final int inkColor;
    private final float lineWidth;
    @NonNull private final List<List<PointF>> lines;
    @Nullable private final String signerIdentifier;

    /**
     * Expects lists that are already unmodifiable copies; create is the only caller, and CREATOR
     * goes through it too.
     */
    private Signature(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines, @Nullable String signerIdentifier) {
        this.inkColor = inkColor;
        this.lineWidth = lineWidth;
        this.lines = lines;
        this.signerIdentifier = signerIdentifier;
    }

    /** A signature of copies of the lines. */
    @NonNull
    public static Signature create(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines, @Nullable String signerIdentifier) {
        // Each point is copied into a new PointF because PointF is mutable and the caller keeps
        // its own instances.
        List<List<PointF>> copies = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> copy = new ArrayList<>(line.size());
            for (PointF point : line) {
                copy.add(new PointF(point.x, point.y));
            }
            copies.add(Collections.unmodifiableList(copy));
        }
        return new Signature(inkColor, lineWidth, Collections.unmodifiableList(copies), signerIdentifier);
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    @Nullable
    public String getSignerIdentifier() {
        return signerIdentifier;
    }

    /** The largest x and y of the points: the width and height of the signature. */
    @NonNull
    public Size getSize() {
        // Both start at zero, so an empty signature measures 0 by 0 and negative coordinates never
        // lower the size; points (2,5) and (7,1) give 7 by 5.
        float width = 0;
        float height = 0;
        for (List<PointF> line : lines) {
            for (PointF point : line) {
                width = Math.max(width, point.x);
                height = Math.max(height, point.y);
            }
        }
        return new Size(width, height);
    }

    /** Signatures with the same lines, colour, width and signer are equal (a parceled copy equals its original). */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Signature)) {
            return false;
        }
        Signature other = (Signature) o;
        // The line lists compare element by element, so order matters; the signer check treats two
        // nulls as equal.
        return inkColor == other.inkColor && lineWidth == other.lineWidth && lines.equals(other.lines)
            && (signerIdentifier == null ? other.signerIdentifier == null : signerIdentifier.equals(other.signerIdentifier));
    }

    @Override
    public int hashCode() {
        // The signer is left out of the hash; equal signatures still hash alike because equals
        // also needs the same colour, width and lines.
        return 31 * (31 * inkColor + Float.floatToIntBits(lineWidth)) + lines.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (colour, width, signer, line count, then each line) must match the read
        // order in createFromParcel.
        dest.writeInt(inkColor);
        dest.writeFloat(lineWidth);
        dest.writeString(signerIdentifier);
        dest.writeInt(lines.size());
        for (List<PointF> line : lines) {
            dest.writeTypedList(line);
        }
    }

    public static final Creator<Signature> CREATOR = new Creator<Signature>() {
        @Override
        public Signature createFromParcel(Parcel source) {
            int inkColor = source.readInt();
            float lineWidth = source.readFloat();
            String signerIdentifier = source.readString();
            int lineCount = source.readInt();
            List<List<PointF>> lines = new ArrayList<>(lineCount);
            for (int i = 0; i < lineCount; i++) {
                lines.add(source.createTypedArrayList(PointF.CREATOR));
            }
            // Going through create makes the lists read from the parcel unmodifiable copies, like
            // those of any other signature.
            return create(inkColor, lineWidth, lines, signerIdentifier);
        }

        @Override
        public Signature[] newArray(int size) {
            return new Signature[size];
        }
    };
}
