/* Stand-in for Realm (which does not run on a JVM): what Realm and DynamicRealm share. */
package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Row;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance open on a database file. All instances on one file share its tables (an
 * OsSharedRealm); when the last one closes, the tables are dropped from memory and the next
 * instance reads them from the file again.
 */
public abstract class BaseRealm implements Closeable {
    static Context applicationContext;

    /** What a proxy being created binds to (see RealmObjectProxy.realm$injectObjectContext). */
    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    private static final Map<String, OsSharedRealm> sharedRealms = new HashMap<String, OsSharedRealm>();
    private static final Map<String, Integer> sharedRealmUsers = new HashMap<String, Integer>();

    final long threadId;
    final RealmConfiguration configuration;
    final OsSharedRealm sharedRealm;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.threadId = Thread.currentThread().getId();
        synchronized (BaseRealm.class) {
            String path = configuration.getPath();
            OsSharedRealm shared = sharedRealms.get(path);
            if (shared == null) {
                List<OsObjectSchemaInfo> schema = new ArrayList<OsObjectSchemaInfo>();
                for (Class<? extends RealmModel> clazz : DefaultRealmModuleMediator.MODEL_CLASSES) {
                    schema.add(DefaultRealmModuleMediator.getExpectedObjectSchemaInfo(clazz));
                }
                shared = new OsSharedRealm(new File(path), schema, configuration.getSchemaVersion());
                sharedRealms.put(path, shared);
                sharedRealmUsers.put(path, 0);
            }
            sharedRealmUsers.put(path, sharedRealmUsers.get(path) + 1);
            this.sharedRealm = shared;
        }
    }

    /** The open tables of the file, or null when no instance is open on it. */
    static synchronized OsSharedRealm getOpenSharedRealm(String path) {
        return sharedRealms.get(path);
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Only the closed flag is checked here; Realm also throws when an instance is used from a
     * thread other than the one that opened it.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isInTransaction() {
        return !closed && sharedRealm.isInTransaction();
    }

    public void beginTransaction() {
        checkIfValid();
        sharedRealm.beginTransaction();
    }

    public void commitTransaction() {
        checkIfValid();
        sharedRealm.commitTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        sharedRealm.cancelTransaction();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (sharedRealm.isInTransaction()) {
            sharedRealm.cancelTransaction();
        }
        closed = true;
        synchronized (BaseRealm.class) {
            String path = configuration.getPath();
            int users = sharedRealmUsers.get(path) - 1;
            sharedRealmUsers.put(path, users);
            if (users == 0) {
                sharedRealms.remove(path);
                sharedRealmUsers.remove(path);
                sharedRealm.close();
            }
        }
    }

    boolean isClosed() {
        return closed;
    }

    /** Set around the creation of a proxy, read by the proxy to bind to its row. */
    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        public BaseRealm getRealm() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public List<String> getExcludeFields() {
            return excludeFields;
        }

        public void clear() {
            set(null, null, null, false, null);
        }
    }
}
