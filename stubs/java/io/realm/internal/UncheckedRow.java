/* Stand-in for Realm (which does not run on a JVM): a row that reads and writes its table. */
package io.realm.internal;

/**
 * Holds only its table and a row index, where Realm's UncheckedRow wraps a native row pointer.
 */
public class UncheckedRow implements Row {
    private final Table table;
    private final long index;

    UncheckedRow(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public String getString(long columnIndex) {
        return (String) table.getValue(columnIndex, index);
    }

    @Override
    public void setString(long columnIndex, String value) {
        table.setValue(columnIndex, index, value);
    }

    @Override
    public void setNull(long columnIndex) {
        table.setValue(columnIndex, index, null);
    }

    @Override
    public boolean getBoolean(long columnIndex) {
        return (Boolean) table.getValue(columnIndex, index);
    }

    @Override
    public void setBoolean(long columnIndex, boolean value) {
        table.setValue(columnIndex, index, value);
    }

    @Override
    public OsList getModelList(long columnIndex) {
        return new OsList(this, columnIndex);
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public long getIndex() {
        return index;
    }
}
