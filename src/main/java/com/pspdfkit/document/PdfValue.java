package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value of a PDF object: a string, a number, a boolean, an array or a dictionary of values, or
 * the PDF null object.
 */
public final class PdfValue {
    public enum PdfValueType {
        STRING,
        INTEGER,
        DOUBLE,
        BOOLEAN,
        ARRAY,
        DICTIONARY,
        NULLOBJ
    }

    @NonNull private final PdfValueType type;
    @Nullable private final Object value;

    /** The PDF null object. */
    public PdfValue() {
        this(PdfValueType.NULLOBJ, null);
    }

    public PdfValue(@NonNull String value) {
        this(PdfValueType.STRING, value);
    }

    public PdfValue(long value) {
        // Stored boxed as a Long, so both getLong and getDouble can read it.
        this(PdfValueType.INTEGER, value);
    }

    public PdfValue(double value) {
        // Stored as a Double, so getLong drops the fraction.
        this(PdfValueType.DOUBLE, value);
    }

    public PdfValue(boolean value) {
        this(PdfValueType.BOOLEAN, value);
    }

    public PdfValue(@NonNull List<PdfValue> value) {
        // Copied and wrapped unmodifiable, so later changes to the given list don't show here.
        this(PdfValueType.ARRAY, Collections.unmodifiableList(new ArrayList<>(value)));
    }

    public PdfValue(@NonNull Map<String, PdfValue> value) {
        // Copied into a HashMap, so entry order is not kept and later changes to the given map
        // don't show here.
        this(PdfValueType.DICTIONARY, Collections.unmodifiableMap(new HashMap<>(value)));
    }

    private PdfValue(@NonNull PdfValueType type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public PdfValueType getType() {
        return type;
    }

    /** The text of a STRING value, otherwise null. */
    @Nullable
    public String getString() {
        return type == PdfValueType.STRING ? (String) value : null;
    }

    /** The number of an INTEGER or DOUBLE value, otherwise 0. */
    public long getLong() {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A STRING, BOOLEAN, ARRAY,
        // DICTIONARY or NULLOBJ value gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** The number of a DOUBLE or INTEGER value, otherwise 0. */
    public double getDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** The value of a BOOLEAN, otherwise false. */
    public boolean getBoolean() {
        // Also false for the null object, whose value is null.
        return Boolean.TRUE.equals(value);
    }

    /** The items of an ARRAY value, otherwise null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public List<PdfValue> getArray() {
        return type == PdfValueType.ARRAY ? (List<PdfValue>) value : null;
    }

    /** The entries of a DICTIONARY value, otherwise null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, PdfValue> getDictionary() {
        return type == PdfValueType.DICTIONARY ? (Map<String, PdfValue>) value : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PdfValue)) return false;
        PdfValue other = (PdfValue) o;
        // Types are compared first, so INTEGER 1 and DOUBLE 1.0 are not equal.
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal values hash alike.
        return 31 * type.hashCode() + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        // For example "INTEGER:5" or "NULLOBJ:null".
        return type + ":" + value;
    }
}
