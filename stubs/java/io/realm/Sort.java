/* Stand-in for Realm (which does not run on a JVM): the order of sorted results. */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
