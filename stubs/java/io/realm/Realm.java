/* Stand-in for Realm (which does not run on a JVM): the database of the app's models. */
package io.realm;

import android.content.Context;

import io.realm.internal.OsSharedRealm;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pure-Java database kept in the configuration's file. There are no primary keys; deleting an
 * object removes only its row and the links to it. One instance per thread and file:
 * getDefaultInstance hands out the same instance again, and it closes when each getDefaultInstance
 * has been matched by a close.
 */
public class Realm extends BaseRealm {
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> threadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<String, Realm>();
        }
    };

    private final RealmSchema schema = new RealmSchema(this);
    private int references;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        if (sharedRealm.getSchemaVersion() < configuration.getSchemaVersion()) {
            sharedRealm.setSchemaVersion(configuration.getSchemaVersion());
        }
    }

    /** Keeps the app's files folder for configurations, and sets a default configuration. */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> instances = threadInstances.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    /** Deletes the file; instances still open on it then see no data. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Realm throws when the file of an open Realm is deleted; this stub wipes the open data
        // instead.
        OsSharedRealm open = getOpenSharedRealm(configuration.getPath());
        if (open != null) {
            open.wipe();
            return true;
        }
        return new File(configuration.getPath()).delete();
    }

    /** Runs the migration when the file's schema version is older than the configuration's. */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        if (!new File(configuration.getPath()).exists()) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: " + configuration.getPath());
        }
        DynamicRealm realm = new DynamicRealm(configuration);
        try {
            long oldVersion = realm.sharedRealm.getSchemaVersion();
            if (oldVersion < configuration.getSchemaVersion()) {
                realm.beginTransaction();
                migration.migrate(realm, oldVersion, configuration.getSchemaVersion());
                realm.sharedRealm.setSchemaVersion(configuration.getSchemaVersion());
                realm.commitTransaction();
            }
        } finally {
            realm.close();
        }
    }

    @Override
    public void close() {
        // There is no thread check here; Realm throws when an instance is closed on another
        // thread.
        if (references == 0 || --references > 0) {
            return;
        }
        threadInstances.get().remove(getPath());
        super.close();
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        checkIfValid();
        for (Table table : sharedRealm.getTables()) {
            table.clear();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /** Runs the transaction and commits it; if it throws, its changes are dropped. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Copies the object, and the objects it links to, into new rows and returns the managed copy
     * (an object already managed here is returned as it is).
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return DefaultRealmModuleMediator.copyOrUpdate(this, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> E createObjectInternal(Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        return DefaultRealmModuleMediator.createObject(this, clazz, acceptDefaultValue, excludeFields);
    }

    public Table getTable(Class<? extends RealmModel> clazz) {
        return sharedRealm.getTable(DefaultRealmModuleMediator.getModelClass(clazz).getSimpleName());
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** The managed object of the row. */
    <E extends RealmModel> E get(Class<E> clazz, long rowIndex) {
        return DefaultRealmModuleMediator.newInstance(clazz, this, getTable(clazz).getUncheckedRow(rowIndex), false, Collections.<String>emptyList());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
