package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/**
 * Stand-in for the native data store's record of one document: its uid and when its data was last
 * read and changed.
 */
public final class NativeDocumentDataUid {
    @NonNull private final String documentUid;
    private final long lastAccessed;
    private final long lastUpdated;

    public NativeDocumentDataUid(@NonNull String documentUid, long lastAccessed, long lastUpdated) {
        this.documentUid = documentUid;
        this.lastAccessed = lastAccessed;
        this.lastUpdated = lastUpdated;
    }

    @NonNull
    public String getDocumentUid() {
        return documentUid;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
