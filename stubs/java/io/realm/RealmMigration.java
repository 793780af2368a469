/* Stand-in for Realm (which does not run on a JVM): upgrades a database file's schema. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
