package com.mellarel.grdandroid.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Upgrades the local database to the schema version that MyApplication configures (2). The
 * stored classes have the same fields in both versions, so no data needs converting.
 */
public class RealmMigrations implements RealmMigration {

    /**
     * Left empty as both versions store the same fields; a schema change needs steps here.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
