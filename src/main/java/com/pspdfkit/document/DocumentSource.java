package com.pspdfkit.document;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/**
 * Where a document is read from: a file URI or a data provider, with the password that opens it
 * and an optional content signature. A source of a document that keeps checkpoints also carries
 * the checkpoint file path.
 */
public final class DocumentSource {
    @Nullable private final Uri fileUri;
    @Nullable private final DataProvider dataProvider;
    @Nullable private final String password;
    @Nullable private final String contentSignature;
    @Nullable private final String checkpointPath;

    public DocumentSource(@NonNull Uri fileUri) {
        // Without a password or content signature.
        this(fileUri, null, null);
    }

    public DocumentSource(@NonNull Uri fileUri, @Nullable String password, @Nullable String contentSignature) {
        this(fileUri, null, password, contentSignature, null);
    }

    public DocumentSource(@NonNull DataProvider dataProvider) {
        this(dataProvider, null, null);
    }

    public DocumentSource(@NonNull DataProvider dataProvider, @Nullable String password, @Nullable String contentSignature) {
        this(null, dataProvider, password, contentSignature, null);
    }

    /**
     * The public constructors set exactly one of fileUri and dataProvider. checkpointPath is set
     * only by withCheckpointPath.
     */
    private DocumentSource(@Nullable Uri fileUri, @Nullable DataProvider dataProvider, @Nullable String password,
                           @Nullable String contentSignature, @Nullable String checkpointPath) {
        this.fileUri = fileUri;
        this.dataProvider = dataProvider;
        this.password = password;
        this.contentSignature = contentSignature;
        this.checkpointPath = checkpointPath;
    }

    /** Whether the document is read from a URI rather than a data provider. */
    public boolean isFileSource() {
        // False means the source was made with a data provider.
        return fileUri != null;
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getContentSignature() {
        return contentSignature;
    }

    /** The file in which the document's checkpoints are kept, if it keeps any. */
    @Nullable
    public String getCheckpointPath() {
        return checkpointPath;
    }

    /** The same source with the given checkpoint file. */
    @NonNull
    public DocumentSource withCheckpointPath(@NonNull String checkpointPath) {
        // Returns a new source and leaves this one's checkpoint path as it was. The data provider
        // object is shared, not copied.
        return new DocumentSource(fileUri, dataProvider, password, contentSignature, checkpointPath);
    }
}
