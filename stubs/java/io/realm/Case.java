/* Stand-in for Realm (which does not run on a JVM): case sensitivity of string queries. */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
