/* Stand-in for Realm (which does not run on a JVM): a list column of one row. */
package io.realm.internal;

import java.util.List;

/** The row indices that a row's list column links to, in list order. */
public class OsList {
    private final UncheckedRow row;
    private final long columnIndex;

    public OsList(UncheckedRow row, long columnIndex) {
        this.row = row;
        this.columnIndex = columnIndex;
    }

    @SuppressWarnings("unchecked")
    private List<Long> links() {
        return (List<Long>) row.getTable().getValue(columnIndex, row.getIndex());
    }

    private List<Long> linksToChange() {
        row.getTable().checkWritable();
        return links();
    }

    public long size() {
        return links().size();
    }

    public long getRowIndex(long pos) {
        return links().get((int) pos);
    }

    public void setRow(long pos, long rowIndex) {
        linksToChange().set((int) pos, rowIndex);
    }

    public void addRow(long rowIndex) {
        linksToChange().add(rowIndex);
    }

    public void insertRow(long pos, long rowIndex) {
        linksToChange().add((int) pos, rowIndex);
    }

    public void remove(long pos) {
        linksToChange().remove((int) pos);
    }

    public void removeAll() {
        linksToChange().clear();
    }
}
