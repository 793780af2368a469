package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Threadsafe helper for saving PDFDocuments asynchronously. */
public final class DocumentSaver {

  /** The document this object is connected to. */
  public @NonNull final PdfDocument document;

  /** The listener for this DocumentSaver object. */
  @VisibleForTesting protected @NonNull final DocumentSaveListener listener;

  /** This variable is set to true once a document save is in progress. */
  @VisibleForTesting protected volatile boolean saving = false;

  /**
   * Creates a saver for the given document.
   *
   * @param document The {@link PdfDocument} to manage save events for.
   * @param listener A listener responsible for handling {@link PdfDocument} save events for a given
   *     {@link PdfDocument} instance.
   */
  public DocumentSaver(@NonNull PdfDocument document, @NonNull DocumentSaveListener listener) {
    this.document = document;
    this.listener = listener;
  }

  /**
   * A save operation is currently in progress.
   *
   * @return true once a save operation has started and false after the save has finished or when no
   *     save has been initiated.
   */
  public final synchronized boolean isSaving() {
    // The accessor is synchronized, but the save consumers write the volatile field directly
    // without taking this lock.
    return this.saving;
  }

  /**
   * Starts saving the document: the default save options (none when saving is not allowed) go to
   * the listener, which may cancel; the document then saves if modified, and the listener hears
   * the result on the main thread.
   *
   * @return the running save, to dispose of when the result is no longer wanted.
   */
  @NonNull
  public final Disposable startSave() {
    return Single.fromCallable(new SaveOptionsProvider(this))
        .filter(new SaveOptionsPredicate(this))
        .flatMapSingleElement(new SaveOptionsMapper(this))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SaveResultConsumer(this), new SaveErrorConsumer(this));
  }

  /** Listener interface for getting notified about the save process. */
  public interface DocumentSaveListener {

    /**
     * The document will be saved.
     *
     * @param document The document that is being saved.
     * @param saveOptions Options for the next document save operation.
     * @return if this method returns false the saving gets cancelled.
     */
    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

    /**
     * An error happened while saving the document.
     *
     * @param document The document that instigated the save.
     * @param throwable The error that made the save fail.
     */
    void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable);

    /**
     * The document has just been saved.
     *
     * @param document The document that has been saved to disk.
     */
    void onDocumentSaved(@NonNull PdfDocument document);

    /**
     * Document save has been cancelled.
     *
     * @param document The document that has been cancelled saving.
     */
    void onDocumentSaveCancelled(@NonNull PdfDocument document);
  }
}
