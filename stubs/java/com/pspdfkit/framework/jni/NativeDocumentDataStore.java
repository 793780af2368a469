package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine's document data store: per document uid, typed values under
 * string keys with access and update times, kept in one file (JSON) that is rewritten on every
 * change, so that a store opened later on the same file sees them.
 */
public final class NativeDocumentDataStore {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    @NonNull private final File file;
    /** {"lastUpdated": ms, "documents": {uid: {"lastAccessed": ms, "lastUpdated": ms, "values": {key: {"type", "value"}}}}} */
    @NonNull private final JsonObject root;

    private NativeDocumentDataStore(@NonNull File file, @NonNull JsonObject root) {
        this.file = file;
        this.root = root;
    }

    /** Opens the store in the file, creating the file when there is none yet. */
    @NonNull
    public static NativeDocumentDataStore create(@NonNull String path) {
        File file = new File(path);
        JsonObject root;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                root = new JsonParser().parse(new String(readAll(in), UTF_8)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not open the data store " + path, e);
            }
        } else {
            root = new JsonObject();
            root.addProperty("lastUpdated", 0L);
            root.add("documents", new JsonObject());
        }
        NativeDocumentDataStore store = new NativeDocumentDataStore(file, root);
        if (!file.exists()) {
            store.write();
        }
        return store;
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @NonNull
    JsonObject documents() {
        return root.getAsJsonObject("documents");
    }

    /** The data of the document; reading it counts as an access of a stored document. */
    @NonNull
    public synchronized NativeDocumentData get(@NonNull String uid) {
        JsonObject entry = documents().getAsJsonObject(uid);
        if (entry != null) {
            entry.addProperty("lastAccessed", System.currentTimeMillis());
            write();
        }
        return new NativeDocumentData(this, uid);
    }

    /** The document's entry, made when asked for a write. */
    JsonObject entry(@NonNull String uid, boolean create) {
        JsonObject entry = documents().getAsJsonObject(uid);
        if (entry == null && create) {
            entry = new JsonObject();
            entry.addProperty("lastAccessed", System.currentTimeMillis());
            entry.add("values", new JsonObject());
            documents().add(uid, entry);
        }
        return entry;
    }

    /** Records a change of the document's values and writes the file. */
    void changed(@NonNull String uid) {
        long now = System.currentTimeMillis();
        JsonObject entry = entry(uid, true);
        entry.addProperty("lastAccessed", now);
        entry.addProperty("lastUpdated", now);
        root.addProperty("lastUpdated", now);
        write();
    }

    public synchronized long lastUpdated() {
        return root.get("lastUpdated").getAsLong();
    }

    @NonNull
    public synchronized List<NativeDocumentDataUid> getUids() {
        List<NativeDocumentDataUid> uids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> document : documents().entrySet()) {
            JsonObject entry = document.getValue().getAsJsonObject();
            uids.add(new NativeDocumentDataUid(document.getKey(), entry.get("lastAccessed").getAsLong(),
                entry.has("lastUpdated") ? entry.get("lastUpdated").getAsLong() : 0L));
        }
        return uids;
    }

    /**
     * Drops the documents not accessed within {@code maxAgeDays}, then the least recently accessed
     * ones beyond {@code maxItems}.
     */
    public synchronized void prune(int maxItems, int maxAgeDays) {
        long oldest = System.currentTimeMillis() - maxAgeDays * DAY_MILLIS;
        List<NativeDocumentDataUid> uids = getUids();
        Collections.sort(uids, new Comparator<NativeDocumentDataUid>() {
            @Override
            public int compare(NativeDocumentDataUid a, NativeDocumentDataUid b) {
                return Long.compare(b.getLastAccessed(), a.getLastAccessed());
            }
        });
        for (int i = 0; i < uids.size(); i++) {
            if (i >= maxItems || uids.get(i).getLastAccessed() < oldest) {
                documents().remove(uids.get(i).getDocumentUid());
            }
        }
        write();
    }

    public synchronized void clearValues(@NonNull String uid) {
        documents().remove(uid);
        root.addProperty("lastUpdated", System.currentTimeMillis());
        write();
    }

    public synchronized void clear() {
        root.add("documents", new JsonObject());
        root.addProperty("lastUpdated", System.currentTimeMillis());
        write();
    }

    public synchronized void copyToFile(@NonNull String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes());
        } catch (IOException e) {
            throw new IllegalStateException("Could not copy the data store to " + path, e);
        }
    }

    public synchronized void copyToSink(@NonNull NativeDataSink sink) {
        if (!sink.writeData(bytes()) || !sink.finish()) {
            throw new IllegalStateException("Could not copy the data store to the data sink.");
        }
    }

    @NonNull
    private byte[] bytes() {
        return root.toString().getBytes(UTF_8);
    }

    private void write() {
        File temp = new File(file.getPath() + ".writing");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(bytes());
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the data store " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Could not replace the data store " + file);
        }
    }
}
