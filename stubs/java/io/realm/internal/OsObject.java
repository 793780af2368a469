/* Stand-in for Realm (which does not run on a JVM): creates object rows. */
package io.realm.internal;

public class OsObject {

    /** Adds a row holding each column's default (null, 0, false, an empty list) and returns its index. */
    public static long createRow(Table table) {
        return table.addRow();
    }
}
