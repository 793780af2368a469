/* Stand-in for Realm (which does not run on a JVM): the Realm handed to a migration. */
package io.realm;

/** A Realm on a file without the model classes' API; Realm.migrateRealm opens one for a migration. */
public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmConfiguration configuration) {
        super(configuration);
    }
}
