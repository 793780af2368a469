package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.forms.FormProvider;
import com.pspdfkit.framework.DocumentCheckpointConfig;
import com.pspdfkit.framework.DocumentLoader;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import io.reactivex.Single;

/**
 * A PDF document opened from one or more sources: its pages, permissions, form fields, and saving
 * of its changes. {@link InternalDocument} is the implementation.
 */
public abstract class PdfDocument {

    /**
     * Protected, so instances come from subclasses; callers open documents with openDocument.
     */
    protected PdfDocument() {
    }

    /**
     * Opens the document at the URI: a file, an asset ({@code file:///android_asset/...}) or a
     * content URI. Blocks until it is open.
     *
     * @throws IOException when the URI cannot be opened or holds no readable PDF.
     */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri) throws IOException {
        // Opens without a password.
        return openDocument(context, uri, null);
    }

    /** Opens the document at the URI with its password; see {@link #openDocument(Context, Uri)}. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri, @Nullable String password) throws IOException {
        // Opens without a content signature.
        return openDocument(context, new DocumentSource(uri, password, null));
    }

    /** Opens the document from the source, with the default checkpoint settings. Blocks until it is open. */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull DocumentSource source) throws IOException {
        // The builder is made only to read its default age, directory name and save interval.
        DocumentCheckpointConfig.Builder defaults = new DocumentCheckpointConfig.Builder();
        DocumentCheckpointConfig checkpointConfig =
            new DocumentCheckpointConfig(defaults.maxAge, defaults.directoryName, defaults.saveInterval, (byte) 0);
        try {
            // Loads a list of one source. blockingGet holds the calling thread until the load
            // succeeds or fails.
            return DocumentLoader.loadDocuments(context, Collections.singletonList(source), checkpointConfig).blockingGet();
        } catch (RuntimeException e) {
            // blockingGet wraps the checked exceptions of the load.
            if (e.getCause() instanceof IOException) {
                // Unwrapped so callers get the IOException the method declares rather than a
                // RuntimeException. Other failures are rethrown unchanged.
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    /** The internal document behind this one. */
    @NonNull
    public abstract InternalDocument getInternal();

    /** Identifies the document across openings, for data kept about it. */
    @NonNull
    public abstract String getUid();

    public abstract int getPageCount();

    /** The annotations of the document's pages. */
    @NonNull
    public abstract AnnotationProvider getAnnotationProvider();

    /** The title in the document's metadata, or null. */
    @Nullable
    public abstract String getTitle();

    /** The size of the page in PDF points, as shown (rotation applied). */
    @NonNull
    public abstract Size getPageSize(@IntRange(from = 0) int pageIndex);

    /**
     * The page's label from the document's page labels; with {@code substituteWithPlainLabel}, a
     * page without one gets its page number, else null.
     */
    @Nullable
    public abstract String getPageLabel(@IntRange(from = 0) int pageIndex, boolean substituteWithPlainLabel);

    /** The PDF version of the file. */
    @NonNull
    public abstract PdfVersion getPDFVersion();

    /** The text of the page. */
    @NonNull
    public abstract String getPageText(@IntRange(from = 0) int pageIndex);

    @NonNull
    public abstract EnumSet<DocumentPermissions> getPermissions();

    public abstract boolean hasPermission(@NonNull DocumentPermissions permission);

    /** The document's form fields and their elements. */
    @NonNull
    public abstract FormProvider getFormProvider();

    /** The source the document was opened from; the first one if there are several. */
    @NonNull
    public abstract DocumentSource getDocumentSource();

    /**
     * All sources in order; the first is the one getDocumentSource returns.
     */
    @NonNull
    public abstract List<DocumentSource> getDocumentSources();

    /** Save options that keep the document's password and permissions. */
    @NonNull
    public abstract DocumentSaveOptions getDefaultDocumentSaveOptions();

    /**
     * Writes the changes back to the document's sources, with the default options.
     *
     * @return true if there were changes and they were written, false if there were none.
     */
    public abstract boolean saveIfModified() throws IOException;

    /** Writes the changes back to the document's sources; see {@link #saveIfModified()}. */
    public abstract boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException;

    /**
     * Writes the document with its changes to the file, off the calling thread; the document stays
     * bound to its own sources. The single gives the path written.
     */
    @NonNull
    public abstract Single<String> saveAsync(@NonNull String path);

    /** {@link #saveIfModified()} off the calling thread. */
    @NonNull
    public abstract Single<Boolean> saveIfModifiedAsync();

    /** {@link #saveIfModified(DocumentSaveOptions)} off the calling thread. */
    @NonNull
    public abstract Single<Boolean> saveIfModifiedAsync(@NonNull DocumentSaveOptions options);
}
