/* Stand-in for Realm (which does not run on a JVM): the types of persisted fields. */
package io.realm;

public enum RealmFieldType {
    /**
     * Realm's enum also has dates, floats and more.
     */
    INTEGER, BOOLEAN, STRING, OBJECT, LIST
}
