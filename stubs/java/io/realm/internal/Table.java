/* Stand-in for Realm (which does not run on a JVM): the table that holds one model class. */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The rows of one model class, by row index. A row maps each column name to its value: a String,
 * Integer or Boolean, a Long row index for a link, an ArrayList of Long row indices for a list.
 * Row indices are never reused, so a deleted object never comes back as another one.
 */
public class Table {
    private static final Map<Long, Table> TABLES = new ConcurrentHashMap<Long, Table>();
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);

    private final OsSharedRealm sharedRealm;
    private final OsObjectSchemaInfo schemaInfo;
    private final long nativePtr = NEXT_PTR.getAndIncrement();
    TreeMap<Long, HashMap<String, Object>> rows = new TreeMap<Long, HashMap<String, Object>>();
    long nextRowIndex;

    Table(OsSharedRealm sharedRealm, OsObjectSchemaInfo schemaInfo) {
        this.sharedRealm = sharedRealm;
        this.schemaInfo = schemaInfo;
        TABLES.put(nativePtr, this);
    }

    void release() {
        TABLES.remove(nativePtr);
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public String getName() {
        return "class_" + schemaInfo.getClassName();
    }

    public OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public UncheckedRow getUncheckedRow(long rowIndex) {
        return new UncheckedRow(this, rowIndex);
    }

    public long getColumnIndex(String columnName) {
        return schemaInfo.getPropertyIndex(columnName);
    }

    public OsObjectSchemaInfo.Property getProperty(long columnIndex) {
        return schemaInfo.getProperties().get((int) columnIndex);
    }

    /** The indices of the rows, in the order they were added. */
    public List<Long> getRowIndices() {
        return new ArrayList<Long>(rows.keySet());
    }

    public boolean isValidRow(long rowIndex) {
        return rows.containsKey(rowIndex);
    }

    public Object getValue(long columnIndex, long rowIndex) {
        HashMap<String, Object> row = rows.get(rowIndex);
        if (row == null) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        OsObjectSchemaInfo.Property property = getProperty(columnIndex);
        return row.containsKey(property.name) ? row.get(property.name) : defaultValue(property);
    }

    /**
     * Takes any value for any column, while Realm's typed setters refuse a column of another type.
     */
    public void setValue(long columnIndex, long rowIndex, Object value) {
        checkWritable();
        OsObjectSchemaInfo.Property property = getProperty(columnIndex);
        if (value == null && property.required) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + property.name + "' to null.");
        }
        getValue(columnIndex, rowIndex);
        rows.get(rowIndex).put(property.name, value);
    }

    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        setValue(columnIndex, rowIndex, null);
    }

    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        setValue(columnIndex, rowIndex, value);
    }

    public static void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value, boolean isDefault) {
        TABLES.get(nativeTablePtr).setString(columnIndex, rowIndex, value, isDefault);
    }

    public static void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        TABLES.get(nativeTablePtr).setBoolean(columnIndex, rowIndex, value, isDefault);
    }

    public static void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex, boolean isDefault) {
        TABLES.get(nativeTablePtr).setNull(columnIndex, rowIndex, isDefault);
    }

    long addRow() {
        checkWritable();
        HashMap<String, Object> row = new HashMap<String, Object>();
        for (OsObjectSchemaInfo.Property property : schemaInfo.getProperties()) {
            row.put(property.name, defaultValue(property));
        }
        // Indices only grow, whereas a delete in Realm can move the last row into the freed index.
        rows.put(nextRowIndex, row);
        return nextRowIndex++;
    }

    /** Deletes the row and the links to it; the objects it links to stay. */
    public void removeRow(long rowIndex) {
        checkWritable();
        if (rows.remove(rowIndex) != null) {
            sharedRealm.removeLinksTo(schemaInfo.getClassName(), rowIndex);
        }
    }

    public void clear() {
        checkWritable();
        rows.clear();
    }

    void checkWritable() {
        sharedRealm.checkWritable();
    }

    /** Drops every link from this table to the given row of the linked class. */
    void removeLinksTo(String className, long rowIndex) {
        for (OsObjectSchemaInfo.Property property : schemaInfo.getProperties()) {
            if (!className.equals(property.linkedClassName)) {
                continue;
            }
            for (HashMap<String, Object> row : rows.values()) {
                Object value = row.get(property.name);
                if (property.type == RealmFieldType.LIST) {
                    while (((List<?>) value).remove(Long.valueOf(rowIndex))) {
                        // one link removed per pass
                    }
                } else if (Long.valueOf(rowIndex).equals(value)) {
                    row.put(property.name, null);
                }
            }
        }
    }

    private static Object defaultValue(OsObjectSchemaInfo.Property property) {
        switch (property.type) {
            case LIST:
                return new ArrayList<Long>();
            case INTEGER:
                return property.required ? Integer.valueOf(0) : null;
            case BOOLEAN:
                return property.required ? Boolean.FALSE : null;
            // A required string also defaults to null here, while Realm gives it an empty string.
            default:
                return null;
        }
    }
}
