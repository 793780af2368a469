package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.forms.FormProvider;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;
import com.pspdfkit.framework.jni.NativeDocumentPermissions;
import com.pspdfkit.framework.jni.NativeDocumentSource;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * The internal document (also named Document2 and Document in the files): the engine's document
 * opened from the sources, with the members the library's internals use. Work on the document runs
 * off the main thread on {@link #getRenderScheduler(int)}.
 */
public final class InternalDocument extends PdfDocument {
    /** Priority of saves on the document's thread. */
    private static final int SAVE_PRIORITY = 3;

    /** Identifies the document across openings: made from the file paths and data provider uids. */
    @NonNull public final String uid;
    /**
     * The engine document that page, text, permission and save calls are passed to.
     */
    @NonNull public final NativeDocument nativeDocument;
    /** Held while the document is written; readers that must not wait try it first. */
    @NonNull public final Lock documentLock = new ReentrantLock();
    /** How checkpoints are kept; null for documents without checkpoint support. */
    @Nullable public final DocumentCheckpointConfig checkpointConfig;
    /** The document's outline, read when it is opened. */
    @NonNull public final List<OutlineElement> outline;
    /** The annotations of the document's pages. */
    @NonNull public final AnnotationProvider annotationProvider;
    /**
     * The sources in the order given; index 0 supplies the password and the single document
     * source.
     */
    @NonNull private final List<DocumentSource> documentSources;
    @Nullable private FormProvider formProvider;
    /**
     * Created on first use and sized to the page count at that moment.
     */
    @Nullable private PageHolder[] pageHolders;

    /**
     * Opens the document from the sources; their pages follow one another.
     *
     * @throws IOException when a source cannot be read or holds no PDF, or its password is wrong.
     */
    public InternalDocument(@NonNull List<DocumentSource> documentSources, @Nullable DocumentCheckpointConfig checkpointConfig)
        throws IOException {
        // An empty list is rejected because the password and document source are read from index
        // 0.
        if (documentSources.isEmpty()) {
            throw new IllegalArgumentException("A document needs at least one source.");
        }
        List<NativeDocumentSource> nativeSources = new ArrayList<>(documentSources.size());
        StringBuilder identity = new StringBuilder();
        for (DocumentSource source : documentSources) {
            if (source.isFileSource()) {
                // The absolute path makes a relative path and its absolute form produce the same
                // uid.
                String path = new File(source.getFileUri().getPath()).getAbsolutePath();
                nativeSources.add(new NativeDocumentSource(path, null, source.getPassword()));
                // The prefix and the newline after each source keep sources from running together:
                // "a" then "bc" differs from "ab" then "c".
                identity.append("file:").append(path);
            } else {
                nativeSources.add(new NativeDocumentSource(null, new DataProviderShim(source.getDataProvider()), source.getPassword()));
                identity.append("provider:").append(source.getDataProvider().getUid());
            }
            identity.append('\n');
        }
        // An unreadable source or wrong password throws here, before any field is assigned.
        this.nativeDocument = NativeDocument.open(nativeSources);
        this.outline = OutlineElement.fromNative(nativeDocument.getOutline());
        // The digest follows source order, so the same files in another order give another uid.
        this.uid = CryptoUtils.computeDigest(identity.toString().getBytes("UTF-8"));
        // A copy, so later changes to the caller's list do not change this document's sources.
        this.documentSources = Collections.unmodifiableList(new ArrayList<>(documentSources));
        this.checkpointConfig = checkpointConfig;
        // Created last, once every other field is set, because it receives this document.
        this.annotationProvider = new AnnotationProvider(this);
    }

    @NonNull
    @Override
    public InternalDocument getInternal() {
        return this;
    }

    /**
     * The scheduler that the document's renders and saves run on: the library's IO threads (the
     * engine document lets one call in at a time).
     */
    @NonNull
    public Scheduler getRenderScheduler(int priority) {
        return ServiceLocator.getRenderStates().getIoScheduler(priority);
    }

    /** The holder of the page's engine page; one per page, made on first use. */
    @NonNull
    public synchronized PageHolder getPageHolder(@IntRange(from = 0) int pageIndex) {
        // Synchronized so threads asking for the same page get the same holder; pageIndex must be
        // below the array length.
        if (pageHolders == null) {
            pageHolders = new PageHolder[getPageCount()];
        }
        if (pageHolders[pageIndex] == null) {
            pageHolders[pageIndex] = new PageHolder(nativeDocument, pageIndex, 0);
        }
        return pageHolders[pageIndex];
    }

    /** Whether every source can be written back. */
    public boolean isSaveAllowed() {
        return nativeDocument.canSave();
    }

    /** The password of the first source. */
    @Nullable
    public String getPassword() {
        // Only the first source's password is returned, even when other sources have their own.
        return documentSources.get(0).getPassword();
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    @Nullable
    @Override
    public String getTitle() {
        // Null when the metadata has no Title entry.
        return nativeDocument.getMetadata().get("Title");
    }

    @Override
    public int getPageCount() {
        return nativeDocument.getPageCount();
    }

    @NonNull
    @Override
    public Size getPageSize(@IntRange(from = 0) int pageIndex) {
        // The size after page rotation, so a page rotated by 90 degrees reports width and height
        // swapped.
        return nativeDocument.getPage(pageIndex).getRotatedPageSize();
    }

    @Nullable
    @Override
    public String getPageLabel(@IntRange(from = 0) int pageIndex, boolean substituteWithPlainLabel) {
        String label;
        try {
            // The override cannot throw the checked IOException, so it is rethrown unchecked.
            label = nativeDocument.getPageLabel(pageIndex);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the page labels.", e);
        }
        // A missing label becomes the 1-based page number (index 0 gives "1") only when
        // substitution is asked for; otherwise null is returned.
        return label == null && substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : label;
    }

    @NonNull
    @Override
    public PdfVersion getPDFVersion() {
        return NativeConverters.nativePdfVersionToPdfVersion(nativeDocument.getPdfVersion());
    }

    /**
     * The engine's options for writing the document with the save options: security settings only
     * when they change the document's (which needs the document editor licence).
     */
    @NonNull
    public NativeDocumentSaveOptions getNativeSaveOptions(@NonNull DocumentSaveOptions options) {
        return new NativeDocumentSaveOptions(ProcessorHelper.createSecurityOptions(this, options), options.isIncremental());
    }

    @NonNull
    @Override
    public String getPageText(@IntRange(from = 0) int pageIndex) {
        try {
            return nativeDocument.getPageText(pageIndex);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the text of page " + pageIndex, e);
        }
    }

    @NonNull
    @Override
    public EnumSet<DocumentPermissions> getPermissions() {
        EnumSet<DocumentPermissions> permissions = EnumSet.noneOf(DocumentPermissions.class);
        for (NativeDocumentPermissions permission : nativeDocument.getPermissions()) {
            // The two enums list the permissions in the same order.
            permissions.add(DocumentPermissions.values()[permission.ordinal()]);
        }
        return permissions;
    }

    @Override
    public boolean hasPermission(@NonNull DocumentPermissions permission) {
        // Builds the whole permission set again on every call.
        return getPermissions().contains(permission);
    }

    @NonNull
    @Override
    public synchronized FormProvider getFormProvider() {
        // Created once, under the instance lock, on first request.
        if (formProvider == null) {
            formProvider = new FormProvider(nativeDocument, annotationProvider);
        }
        return formProvider;
    }

    @NonNull
    @Override
    public DocumentSource getDocumentSource() {
        return documentSources.get(0);
    }

    @NonNull
    @Override
    public List<DocumentSource> getDocumentSources() {
        return documentSources;
    }

    @NonNull
    @Override
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        // Keeps the first source's password and the document's current permissions and PDF
        // version.
        return new DocumentSaveOptions(getPassword(), getPermissions(), false, getPDFVersion());
    }

    @Override
    public boolean saveIfModified() throws IOException {
        return saveIfModified(getDefaultDocumentSaveOptions());
    }

    /**
     * Writes the changed sources back while holding the document lock. The engine rewrites each
     * changed file whole, keeping the document's password and permissions.
     */
    @Override
    public boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException {
        // The lock is held for the whole check and write, so readers trying it see that a write is
        // in progress.
        documentLock.lock();
        try {
            if (!nativeDocument.hasUnsavedChanges()) {
                return false;
            }
            nativeDocument.save();
            return true;
        } finally {
            documentLock.unlock();
        }
    }

    @NonNull
    @Override
    public Single<String> saveAsync(@NonNull final String path) {
        // Lazy: nothing is written until subscription, and the write then runs on the
        // save-priority IO thread.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                documentLock.lock();
                try {
                    // Writes to path even when the document has no unsaved changes.
                    nativeDocument.saveAs(path);
                    return path;
                } finally {
                    documentLock.unlock();
                }
            }
        }).subscribeOn(getRenderScheduler(SAVE_PRIORITY));
    }

    @NonNull
    @Override
    public Single<Boolean> saveIfModifiedAsync() {
        return saveIfModifiedAsync(getDefaultDocumentSaveOptions());
    }

    @NonNull
    @Override
    public Single<Boolean> saveIfModifiedAsync(@NonNull final DocumentSaveOptions options) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Takes the document lock inside saveIfModified, on the scheduler thread.
                return saveIfModified(options);
            }
        }).subscribeOn(getRenderScheduler(SAVE_PRIORITY));
    }
}
