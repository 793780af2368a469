package com.pspdfkit.document.datastore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.DataProviderSink;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.jni.NativeDataSinkOption;
import com.pspdfkit.framework.jni.NativeDocumentDataStore;
import com.pspdfkit.framework.jni.NativeDocumentDataUid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is an interface to the document data store which is used for internal persistent data storage.
 *
 * The data store data is stored under the document UID.
 * By default, the datastore is located in the "pspdfkit_data.db" file in the app files directory.
 *
 * @see DocumentData
 */
public class DocumentDataStore {

    /**
     * Resolved against Context.getFilesDir() only when no path was set with setDatastorePath.
     */
    private static final String DEFAULT_DATASTORE_FILENAME = "pspdfkit_data.db";

    private final static String LOG_TAG = "PSPDFKit.DataStore";
    private final String currentDatastorePath;
    /**
     * Cached store. It is replaced whenever datastorePath no longer equals the path it was opened
     * with.
     */
    private static DocumentDataStore instance;
    private final NativeDocumentDataStore nativeDataStore;
    /**
     * Written without synchronization. A new value takes effect only on the next getInstance call;
     * references already handed out keep using the old file.
     */
    private static String datastorePath;

    /**
     * Retrieves an instance of the document data store. If the document data store was not yet initialized, or the
     * datastore path was changed since, it is initialized using the current data store path.
     */
    @NonNull
    public static synchronized DocumentDataStore getInstance() {
        // The paths are compared as plain strings, so the same file spelled differently (relative
        // vs absolute) opens a second native store.
        if (instance == null || !instance.getCurrentDatastorePath().equals(datastorePath)) {
            instance = initializeDatastore();
        }
        return instance;
    }

    /**
     * Sets the path for the document data store<br>
     *
     * If not called, the default datastore file is located under <b>filesDir</b> folder and named <i>pspdfkit_data.db</i>
     *
     * @param path The path to where the datastore should be located in the filesystem
     * @see Context#getFilesDir()
     */
    public static void setDatastorePath(@NonNull String path) {
        // This does not reopen anything by itself; the switch happens lazily in getInstance.
        datastorePath = path;
    }

    private static DocumentDataStore initializeDatastore() {

        // The default path is written back into datastorePath. Later getInstance calls then
        // compare against the same string and reuse the instance.
        if (datastorePath == null) {
            Context context = ServiceLocator.getAppContext();
            if (context != null) {
                File fileDir = context.getFilesDir();
                File datastoreFile = new File(fileDir, DEFAULT_DATASTORE_FILENAME);
                datastorePath = datastoreFile.getAbsolutePath();
            } else {
                // Without an application context there is no files directory in which to place the
                // default database.
                throw new IllegalStateException("You must initialize PSPDFKit before accessing datastore.");
            }
        }

        return new DocumentDataStore(datastorePath);
    }

    DocumentDataStore(@NonNull String datastorePath) {
        this.currentDatastorePath = datastorePath;
        this.nativeDataStore = NativeDocumentDataStore.create(datastorePath);
    }

    /**
     * Gets the document data holder for the specified PDF document.
     */
    @NonNull
    public DocumentData getDataForDocument(@NonNull PdfDocument document) {
        return getDataForDocument(document.getUid());
    }

    /**
     * Gets the document data holder for the specified document UID.
     */
    @NonNull
    public DocumentData getDataForDocument(@NonNull String documentUid) {
        return new DocumentData(nativeDataStore, nativeDataStore.get(documentUid));
    }

    /**
     * Returns a timestamp of last datastore modification.
     *
     * @return Timestamp of last modification.
     */
    public long getLastUpdatedTimestamp() {
        return nativeDataStore.lastUpdated();
    }

    /**
     * Returns uids of documents in the datastore.
     */
    @NonNull
    public List<DocumentUid> getDocumentUids() {
        // Native uid records are copied into public DocumentUid values, so native types never
        // reach callers.
        final List<NativeDocumentDataUid> sinkUids = nativeDataStore.getUids();
        List<DocumentUid> uids = new ArrayList<>(sinkUids.size());
        for (NativeDocumentDataUid sinkUid : sinkUids) {
            uids.add(new DocumentUid(sinkUid.getDocumentUid(), sinkUid.getLastAccessed(), sinkUid.getLastUpdated()));
        }
        return uids;
    }

    /**
     * Prunes the datastore by removing items.
     *
     * @param maxItemCount Maximum items count in the datastore.
     * @param maxAgeDays Maximum entity age in days.
     */
    public void prune(int maxItemCount, int maxAgeDays) {
        nativeDataStore.prune(maxItemCount, maxAgeDays);
    }

    /**
     * Clears values for a given document.
     *
     * @param documentUid Document UID, non null.
     */
    public void clearValues(@NonNull String documentUid) {
        nativeDataStore.clearValues(documentUid);
    }

    /**
     * Clears the whole datastore.
     */
    public void clear() {
        nativeDataStore.clear();
    }

    /**
     * Copies the datastore to a file, replacing an existing file.
     * @param path Destination file, non null.
     */
    public void copyToFile(@NonNull String path) {
        final File file = new File(path);
        // An existing file is deleted first. The delete result is ignored, so if deletion fails
        // the file is still there when the native copy runs.
        if (file.exists()) {
            file.delete();
        }
        nativeDataStore.copyToFile(path);
    }

    /**
     * Copies the datastore to a data provider.
     * @param sink Destination data provider, non null.
     */
    public void copyToDataProvider(@NonNull WritableDataProvider sink) {
        // The DATA_SINK_OPTION_NEW_FILE option requests a sink for a new file rather than one that
        // writes into existing content.
        nativeDataStore.copyToSink(new DataProviderSink(sink).createDataSink(NativeDataSinkOption.DATA_SINK_OPTION_NEW_FILE));
    }

    /**
     * Returns currently loaded datastore path.
     */
    public String getCurrentDatastorePath() {
        return currentDatastorePath;
    }

    /**
     * Class for holding information about a document.
     */
    public static final class DocumentUid {
        /**
         * Document UID.
         */
        @NonNull
        public final String documentUid;
        /**
         * Timestamp when the document was last accessed.
         */
        public final long lastAccessed;
        /**
         * Timestamp when the document data was last updated.
         */
        public final long lastUpdated;

        public DocumentUid(@NonNull String documentUid, long lastAccessed, long lastUpdated) {
            this.documentUid = documentUid;
            this.lastAccessed = lastAccessed;
            this.lastUpdated = lastUpdated;
        }
    }
}
