/* Stand-in for Realm (which does not run on a JVM): the marker of model classes. */
package io.realm;

public interface RealmModel {
}
