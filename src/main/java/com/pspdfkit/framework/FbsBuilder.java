package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Builds a FlatBuffer (the engine's format for annotation properties) from back to front: tables,
 * vectors, strings and structs are written below what was written before, and offsets count from
 * the end of the buffer.
 */
public final class FbsBuilder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Where the buffer is built; the data fills it from {@link #space} to its end. */
    @NonNull public ByteBuffer buffer;
    /** The free bytes left at the start of {@link #buffer}. */
    public int space;
    /** The largest alignment asked for so far. */
    public int minAlign = 1;
    /** Whether fields that hold their default value are written too. */
    public boolean forceDefaults = false;
    public boolean finished = false;

    /**
     * The offset of each field of the open table, or 0 where the field was not added.
     */
    private int[] vtable = new int[16];
    private int vtableInUse;
    private boolean nested;
    private int objectStart;
    private int vectorNumElems;

    public FbsBuilder(byte unused) {
        // Starts at 1024 bytes and doubles as needed. The byte argument is not used.
        buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        space = buffer.capacity();
    }

    /** The offset of what was written last, counted from the end of the buffer. */
    public int offset() {
        return buffer.capacity() - space;
    }

    private void pad(int byteSize) {
        for (int i = 0; i < byteSize; i++) {
            buffer.put(--space, (byte) 0);
        }
    }

    /**
     * Makes room for {@code size} bytes aligned to {@code size}, after {@code additionalBytes}
     * more, growing the buffer when needed.
     */
    public void prep(int size, int additionalBytes) {
        if (size > minAlign) {
            minAlign = size;
        }
        // The padding that keeps the next `size` bytes aligned once additionalBytes follow; size
        // must be a power of two. For example, 5 bytes used, size 4 and nothing additional give
        // (-5) & 3 = 3 bytes of padding.
        int alignSize = (~(buffer.capacity() - space + additionalBytes) + 1) & (size - 1);
        // The data sits at the end of the buffer, so it is copied into the upper half of the
        // doubled one. Offsets from the end stay valid.
        while (space < alignSize + size + additionalBytes) {
            int oldSize = buffer.capacity();
            ByteBuffer grown = ByteBuffer.allocate(oldSize * 2).order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) buffer).position(0);
            ((Buffer) grown).position(oldSize);
            grown.put(buffer);
            buffer = grown;
            space += oldSize;
        }
        pad(alignSize);
    }

    public void putBoolean(boolean value) {
        buffer.put(space -= 1, (byte) (value ? 1 : 0));
    }

    public void putByte(byte value) {
        buffer.put(space -= 1, value);
    }

    public void putShort(short value) {
        buffer.putShort(space -= 2, value);
    }

    public void putInt(int value) {
        buffer.putInt(space -= 4, value);
    }

    public void putLong(long value) {
        buffer.putLong(space -= 8, value);
    }

    public void putFloat(float value) {
        buffer.putFloat(space -= 4, value);
    }

    public void addBoolean(boolean value) {
        prep(1, 0);
        putBoolean(value);
    }

    public void addByte(byte value) {
        prep(1, 0);
        putByte(value);
    }

    public void addShort(short value) {
        prep(2, 0);
        putShort(value);
    }

    public void addInt(int value) {
        prep(4, 0);
        putInt(value);
    }

    public void addLong(long value) {
        prep(8, 0);
        putLong(value);
    }

    public void addFloat(float value) {
        prep(4, 0);
        putFloat(value);
    }

    /** Writes a reference to something written before, relative to where it is written. */
    public void addOffset(int offset) {
        prep(4, 0);
        // The +4 counts the int being written. After prep, offset() 20 and a target at 8 give 16,
        // and the int at 24 minus 16 lands on 8.
        putInt(offset() - offset + 4);
    }

    public void startVector(int elementSize, int numElements, int alignment) {
        vectorNumElems = numElements;
        // The first prep aligns the length prefix that follows the elements, the second the
        // elements themselves.
        prep(4, elementSize * numElements);
        prep(alignment, elementSize * numElements);
        nested = true;
    }

    public int endVector() {
        nested = false;
        putInt(vectorNumElems);
        return offset();
    }

    public int createString(@NonNull String value) {
        byte[] utf8 = value.getBytes(UTF_8);
        // Written first, so the terminating zero lands after the string's bytes.
        addByte((byte) 0);
        startVector(1, utf8.length, 1);
        // The bytes are copied in one block. This moves the buffer's position, which the absolute
        // puts ignore.
        space -= utf8.length;
        ((Buffer) buffer).position(space);
        buffer.put(utf8, 0, utf8.length);
        return endVector();
    }

    public void startTable(int numFields) {
        if (vtable.length < numFields) {
            vtable = new int[numFields];
        }
        vtableInUse = numFields;
        Arrays.fill(vtable, 0, numFields, 0);
        nested = true;
        objectStart = offset();
    }

    private void slot(int field) {
        vtable[field] = offset();
    }

    public void addBoolean(int field, boolean value, boolean defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addBoolean(value);
            slot(field);
        }
    }

    public void addByte(int field, byte value, int defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addByte(value);
            slot(field);
        }
    }

    public void addShort(int field, short value, int defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addShort(value);
            slot(field);
        }
    }

    public void addLong(int field, long value, long defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addLong(value);
            slot(field);
        }
    }

    public void addFloat(int field, float value, double defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addFloat(value);
            slot(field);
        }
    }

    public void addOffset(int field, int value, int defaultValue) {
        if (forceDefaults || value != defaultValue) {
            addOffset(value);
            slot(field);
        }
    }

    /** Records a struct that was just written inline, at {@code value}, as the field. */
    public void addStruct(int field, int value, int defaultValue) {
        // Unlike the other fields, a struct is never forced, and a value of 0 is never recorded.
        if (value != defaultValue) {
            if (value != offset()) {
                throw new IllegalStateException("FlatBuffers: struct must be serialized inline.");
            }
            slot(field);
        }
    }

    public int endTable() {
        // A placeholder for the distance to the vtable, filled in once the vtable is written.
        addInt(0);
        int vtableLocation = offset();
        int i = vtableInUse - 1;
        // Trailing absent fields are cut from the vtable, and the reader treats slots past its
        // size as absent.
        while (i >= 0 && vtable[i] == 0) {
            i--;
        }
        int trimmedSize = i + 1;
        for (; i >= 0; i--) {
            // Each entry is the field's distance from the table start, and 0 marks an absent
            // field. The entries are written last to first.
            addShort((short) (vtable[i] != 0 ? vtableLocation - vtable[i] : 0));
        }
        addShort((short) (vtableLocation - objectStart));
        // The vtable's size in bytes: two header shorts plus one per field, so 3 fields give 10.
        addShort((short) ((trimmedSize + 2) * 2));
        // The vtable lies below the table, so the reader finds it by subtracting this value from
        // the table's position.
        buffer.putInt(buffer.capacity() - vtableLocation, offset() - vtableLocation);
        nested = false;
        return vtableLocation;
    }
}
