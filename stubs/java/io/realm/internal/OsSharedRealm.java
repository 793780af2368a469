/* Stand-in for Realm (which does not run on a JVM): the open database file. */
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The tables of one database file, shared by every Realm instance open on that file. Changes are
 * made in memory inside a write transaction; committing writes all tables to the file, cancelling
 * reads them back from it. The file is created when first opened, so it exists from then on.
 */
public final class OsSharedRealm {
    private final File file;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion;
    private long version;

    public OsSharedRealm(File file, List<OsObjectSchemaInfo> schema, long schemaVersion) {
        this.file = file;
        for (OsObjectSchemaInfo info : schema) {
            tables.put(info.getClassName(), new Table(this, info));
        }
        if (file.exists()) {
            load();
        } else {
            this.schemaVersion = schemaVersion;
            write();
        }
    }

    public Table getTable(String className) {
        return tables.get(className);
    }

    public Collection<Table> getTables() {
        return tables.values();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /** Grows with every change, so that live results know when to look again. */
    public long getVersion() {
        return version;
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            // Commit saves every table as one Java-serialized snapshot, written to a temporary
            // file and renamed over the old one; Realm's own core keeps the data in its native
            // file format instead.
            write();
        } finally {
            writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            // Cancelling rereads the whole last committed file and drops the changes held in
            // memory, where Realm rolls the transaction back inside its core.
            load();
        } finally {
            writeLock.unlock();
        }
    }

    /** Empties every table and deletes the file. */
    public void wipe() {
        for (Table table : tables.values()) {
            table.rows.clear();
        }
        version++;
        file.delete();
    }

    public void close() {
        // Closing here only unregisters the tables' pointers and leaves the file and any held
        // write lock alone, unlike Realm, which frees its native shared Realm.
        for (Table table : tables.values()) {
            table.release();
        }
    }

    void checkWritable() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        version++;
    }

    void removeLinksTo(String className, long rowIndex) {
        for (Table table : tables.values()) {
            table.removeLinksTo(className, rowIndex);
        }
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    private void write() {
        File temp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            try {
                out.writeLong(schemaVersion);
                out.writeInt(tables.size());
                for (Table table : tables.values()) {
                    out.writeUTF(table.getSchemaInfo().getClassName());
                    out.writeLong(table.nextRowIndex);
                    out.writeObject(table.rows);
                }
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                schemaVersion = in.readLong();
                Map<String, Table> loaded = new HashMap<String, Table>();
                for (int i = in.readInt(); i > 0; i--) {
                    Table table = tables.get(in.readUTF());
                    long nextRowIndex = in.readLong();
                    TreeMap<Long, HashMap<String, Object>> rows = (TreeMap<Long, HashMap<String, Object>>) in.readObject();
                    if (table != null) {
                        table.nextRowIndex = nextRowIndex;
                        table.rows = rows;
                        loaded.put(table.getName(), table);
                    }
                }
                for (Table table : tables.values()) {
                    if (!loaded.containsKey(table.getName())) {
                        table.rows.clear();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        version++;
    }
}
