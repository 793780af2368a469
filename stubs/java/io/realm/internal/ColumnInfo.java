/* Stand-in for Realm (which does not run on a JVM): the column indices of one model class. */
package io.realm.internal;

/**
 * Subclassed by a proxy to hold the column index of each of its fields. A column's index is the
 * position of its property in the class's OsObjectSchemaInfo.
 */
public abstract class ColumnInfo {

    protected ColumnInfo(int mapSize) {
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
    }

    /**
     * Records nothing, unlike Realm, which keeps each column's details.
     */
    protected final long addColumnDetails(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
        return objectSchemaInfo.getPropertyIndex(columnName);
    }

    protected abstract ColumnInfo copy(boolean mutable);

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
