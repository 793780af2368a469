/* Stand-in for Realm (which does not run on a JVM): one row of a table. */
package io.realm.internal;

/** A row of a Table, addressed by its index, with column indices as in ColumnInfo. */
public interface Row {
    String getString(long columnIndex);

    void setString(long columnIndex, String value);

    void setNull(long columnIndex);

    boolean getBoolean(long columnIndex);

    void setBoolean(long columnIndex, boolean value);

    OsList getModelList(long columnIndex);

    Table getTable();

    long getIndex();
}
