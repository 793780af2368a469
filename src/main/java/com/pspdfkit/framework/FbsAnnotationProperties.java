/*
 * Reads and writes the engine's FlatBuffer table of annotation properties. Writing goes through
 * FbsBuilder: start opens a table with one slot per entry of KEYS, the add methods fill slots with
 * offsets of strings and vectors built beforehand, or with inline structs and scalars, and end
 * returns the table's offset. Reading starts from the root offset at the buffer's position;
 * fieldPosition finds each field through the vtable, and copyTo turns every present field into the
 * Java value stored under that key in the property map.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.datastructures.ImmutableDate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * The FlatBuffer table of an annotation's properties, as the engine reads and writes it: the
 * static methods write one (between {@link #start} and {@link #end}), an instance reads one. Each
 * field holds the property of the same key in {@link AnnotationPropertyMap}; rects are structs of
 * left, bottom, right, top, dates of milliseconds, colours of one ARGB int.
 */
public final class FbsAnnotationProperties {
    /** The property keys in the order of the table's fields. */
    static final int[] KEYS = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 100, 101, 102, 103, 1000, 1001, 1002,
        1004, 2000, 3000, 4000, 4001, 5000, 6000, 6001};

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @NonNull private final ByteBuffer bb;
    private final int position;

    private FbsAnnotationProperties(@NonNull ByteBuffer bb) {
        // order() changes the caller's buffer itself, since it returns that same buffer, so the
        // caller's buffer is little-endian afterwards too.
        this.bb = bb.order(ByteOrder.LITTLE_ENDIAN);
        // The root is a 4-byte offset counted from where it sits: if index 0 holds 24, the table
        // starts at index 24.
        this.position = bb.position() + bb.getInt(bb.position());
    }

    /** Reads the table whose root offset is at the buffer's position. */
    @NonNull
    public static FbsAnnotationProperties fromBuffer(@NonNull ByteBuffer buffer) {
        return new FbsAnnotationProperties(buffer);
    }

    /**
     * Maps a property key to its slot index by its place in KEYS, e.g. key 9 gives 7 and key 1000
     * gives 19; a key not in KEYS throws, so a new property needs an entry there first.
     */
    private static int field(int key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == key) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field for key " + key);
    }

    /**
     * Reserves one vtable slot per entry of KEYS; the add calls below go between this and end.
     */
    public static void start(@NonNull FbsBuilder builder) {
        builder.startTable(KEYS.length);
    }

    /**
     * Writes the vtable and returns the table's offset from the buffer end, for use as the root or
     * by another table.
     */
    public static int end(@NonNull FbsBuilder builder) {
        return builder.endTable();
    }

    /**
     * An offset of 0 equals the default, so nothing is written and the field reads as absent
     * unless the builder forces defaults.
     */
    private static void addOffset(FbsBuilder builder, int key, int offset) {
        builder.addOffset(field(key), offset, 0);
    }

    public static void addStringKey2(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 2, offset); }
    public static void addStringKey3(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 3, offset); }
    public static void addStringKey4(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 4, offset); }
    public static void addStringKey5(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 5, offset); }
    public static void addStringKey6(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 6, offset); }
    public static void addStringKey1001(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 1001, offset); }
    public static void addStringKey4000(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 4000, offset); }
    public static void addStringKey6000(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 6000, offset); }
    public static void addStringKey6001(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 6001, offset); }
    public static void addListKey15(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 15, offset); }
    public static void addListKey100(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 100, offset); }
    public static void addListKey102(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 102, offset); }
    public static void addListKey103(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 103, offset); }
    public static void addListKey5000(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 5000, offset); }
    public static void addAction(@NonNull FbsBuilder builder, int offset) { addOffset(builder, 3000, offset); }

    /**
     * Struct adds only record the slot: the struct's bytes must be the last thing written and
     * offset the builder's current offset, or the builder throws.
     */
    public static void addDateKey7(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(7), offset, 0); }
    public static void addDateKey8(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(8), offset, 0); }
    public static void addRect(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(9), offset, 0); }
    public static void addColorKey10(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(10), offset, 0); }
    public static void addColorKey11(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(11), offset, 0); }
    public static void addColorKey13(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(13), offset, 0); }
    public static void addColorKey1004(@NonNull FbsBuilder builder, int offset) { builder.addStruct(field(1004), offset, 0); }

    /**
     * Scalars equal to their default (0, or false for booleans) are skipped unless forceDefaults
     * is set; copyTo then leaves that key out of the map instead of storing the zero.
     */
    public static void addFloatKey12(@NonNull FbsBuilder builder, float value) { builder.addFloat(field(12), value, 0); }
    public static void addFloatKey101(@NonNull FbsBuilder builder, float value) { builder.addFloat(field(101), value, 0); }
    public static void addFloatKey1002(@NonNull FbsBuilder builder, float value) { builder.addFloat(field(1002), value, 0); }
    public static void addBorderStyle(@NonNull FbsBuilder builder, short value) { builder.addShort(field(14), value, 0); }
    /**
     * A bit mask in which bit n stands for the flag of ordinal n, as copyTo decodes it.
     */
    public static void addEnumSet(@NonNull FbsBuilder builder, long value) { builder.addLong(field(16), value, 0); }
    public static void addByte(@NonNull FbsBuilder builder, byte value) { builder.addByte(field(1000), value, 0); }
    public static void addBooleanKey2000(@NonNull FbsBuilder builder, boolean value) { builder.addBoolean(field(2000), value, false); }
    public static void addBooleanKey4001(@NonNull FbsBuilder builder, boolean value) { builder.addBoolean(field(4001), value, false); }

    /**
     * Elements go in last to first because the builder grows toward the buffer start, so element 0
     * ends up first in memory after the 4-byte count.
     */
    public static int createIntVector(@NonNull FbsBuilder builder, @NonNull int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addInt(data[i]);
        }
        return builder.endVector();
    }

    /**
     * Each entry is the offset of a table built before, which addOffset turns into a distance
     * counted from the entry itself.
     */
    public static int createPathsVector(@NonNull FbsBuilder builder, @NonNull int[] paths) {
        builder.startVector(4, paths.length, 4);
        for (int i = paths.length - 1; i >= 0; i--) {
            builder.addOffset(paths[i]);
        }
        return builder.endVector();
    }

    /**
     * Two-byte elements with two-byte alignment; copyTo reads each as an ordinal of LineEndType.
     */
    public static int createLineEndTypesVector(@NonNull FbsBuilder builder, @NonNull short[] data) {
        builder.startVector(2, data.length, 2);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addShort(data[i]);
        }
        return builder.endVector();
    }

    /** Starts a vector of rect structs; the caller writes them last to first. */
    public static void startRectsVector(@NonNull FbsBuilder builder, int numElements) {
        // 16 bytes per element, the four floats of the layout rect() reads; the caller closes the
        // vector with the builder's endVector.
        builder.startVector(16, numElements, 4);
    }

    /** Starts a vector of point structs (x, y); the caller writes them last to first. */
    public static void startPointsVector(@NonNull FbsBuilder builder, int numElements) {
        builder.startVector(8, numElements, 4);
    }

    /** The absolute position of the field's value, or 0 when the table leaves it out. */
    private int fieldPosition(int key) {
        // The table begins with a signed offset back to its vtable, hence the subtraction.
        int vtable = position - bb.getInt(position);
        // The vtable holds two shorts (its own size, then the table size) and then one short per
        // field, so field index 7 (key 9) sits 18 bytes in.
        int vtableOffset = 4 + 2 * field(key);
        // The writer trims trailing empty slots, so the vtable may be shorter than KEYS and a slot
        // past its size is treated as absent; a vtable size of 12 covers only field indexes 0 to
        // 3.
        int offset = vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
        // A zero slot also means absent; any other slot counts from the table start.
        return offset == 0 ? 0 : position + offset;
    }

    /**
     * Follows an unsigned offset stored at at, counted from its own position.
     */
    private int indirect(int at) {
        return at + bb.getInt(at);
    }

    private String string(int at) {
        int start = indirect(at);
        // A string is a 4-byte byte count followed by UTF-8 bytes; the builder's trailing zero
        // byte lies outside the count and is not read.
        byte[] bytes = new byte[bb.getInt(start)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = bb.get(start + 4 + i);
        }
        return new String(bytes, UTF_8);
    }

    /**
     * Struct order is left, bottom, right, top, so the floats at +12 and +4 become the RectF's top
     * and bottom.
     */
    private RectF rect(int at) {
        return new RectF(bb.getFloat(at), bb.getFloat(at + 12), bb.getFloat(at + 8), bb.getFloat(at + 4));
    }

    /**
     * A 4-byte count, then elements stride bytes apart with x and y in their first eight bytes;
     * with stride 12, point 2 starts at vector + 28 and each element's last four bytes are
     * skipped.
     */
    private List<PointF> points(int vector, int stride) {
        int count = bb.getInt(vector);
        List<PointF> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int at = vector + 4 + i * stride;
            points.add(new PointF(bb.getFloat(at), bb.getFloat(at + 4)));
        }
        return points;
    }

    /**
     * Puts every field the table holds into the map under its key, without marking it changed.
     * Actions are left out.
     */
    public void copyTo(@NonNull AnnotationPropertyMap map) {
        SparseArrayCompat<Object> properties = map.properties;
        // Writes straight into the map's sparse array while holding its lock, so code
        // synchronizing on that array sees either none or all of this table's fields.
        synchronized (properties) {
            for (int key : KEYS) {
                int at = fieldPosition(key);
                // An absent field leaves whatever the map already holds under that key.
                if (at == 0) {
                    continue;
                }
                Object value;
                switch (key) {
                    case 7:
                    case 8:
                        // The long is milliseconds since the epoch.
                        value = new ImmutableDate(new Date(bb.getLong(at)));
                        break;
                    case 9:
                        value = rect(at);
                        break;
                    case 10:
                    case 11:
                    case 13:
                    case 1004:
                        value = bb.getInt(at);
                        break;
                    case 12:
                    case 101:
                    case 1002:
                        value = bb.getFloat(at);
                        break;
                    case 14:
                        // The short is an ordinal of BorderStyle; a value outside its range throws
                        // ArrayIndexOutOfBoundsException.
                        value = BorderStyle.values()[bb.getShort(at)];
                        break;
                    case 15: {
                        int vector = indirect(at);
                        List<Integer> dashes = new ArrayList<>();
                        for (int i = 0; i < bb.getInt(vector); i++) {
                            dashes.add(bb.getInt(vector + 4 + 4 * i));
                        }
                        value = dashes;
                        break;
                    }
                    case 16: {
                        long bits = bb.getLong(at);
                        EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
                        for (AnnotationFlags flag : AnnotationFlags.values()) {
                            // Bits 0b101 give the flags of ordinals 0 and 2; set bits past the
                            // last flag are ignored.
                            if ((bits & (1L << flag.ordinal())) != 0) {
                                flags.add(flag);
                            }
                        }
                        value = flags;
                        break;
                    }
                    case 100: {
                        int vector = indirect(at);
                        List<List<PointF>> lines = new ArrayList<>();
                        for (int i = 0; i < bb.getInt(vector); i++) {
                            // Each entry leads to a path table whose first field, at vtable offset
                            // 4, is its vector of points.
                            int path = indirect(vector + 4 + 4 * i);
                            int pathVtable = path - bb.getInt(path);
                            // The points exist only when the path vtable is longer than its 4-byte
                            // header and the slot is non-zero; a path without them adds an empty
                            // line, so line indexes stay in step with the vector.
                            int pointsOffset = bb.getShort(pathVtable) > 4 ? bb.getShort(pathVtable + 4) : 0;
                            lines.add(pointsOffset == 0 ? new ArrayList<PointF>() : points(indirect(path + pointsOffset), 12));
                        }
                        value = lines;
                        break;
                    }
                    case 102: {
                        int vector = indirect(at);
                        ArrayList<LineEndType> ends = new ArrayList<>();
                        for (int i = 0; i < bb.getInt(vector); i++) {
                            // Each short is an ordinal of LineEndType, so 0 gives its first
                            // constant.
                            ends.add(LineEndType.values()[bb.getShort(vector + 4 + 2 * i)]);
                        }
                        value = ends;
                        break;
                    }
                    case 103:
                        value = points(indirect(at), 8);
                        break;
                    case 5000: {
                        int vector = indirect(at);
                        List<RectF> rects = new ArrayList<>();
                        for (int i = 0; i < bb.getInt(vector); i++) {
                            // Rect i starts 16 * i bytes past the count.
                            rects.add(rect(vector + 4 + 16 * i));
                        }
                        value = rects;
                        break;
                    }
                    case 1000:
                        // The byte is sign-extended, so 0xFF becomes -1.
                        value = (int) bb.get(at);
                        break;
                    case 2000:
                    case 4001:
                        // Any non-zero byte reads as true; false is normally absent, since the
                        // writer skips it.
                        value = bb.get(at) != 0;
                        break;
                    case 3000:
                        // Actions are never read here and nothing is put under their key.
                        continue;
                    default:
                        // The remaining keys (2 to 6, 1001, 4000, 6000, 6001) are strings.
                        value = string(at);
                        break;
                }
                // Replaces any earlier value under the key.
                properties.put(key, value);
            }
        }
    }
}
