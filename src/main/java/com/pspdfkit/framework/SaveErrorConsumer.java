package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for subscribing to saves of {@link com.pspdfkit.document.PdfDocument} instances.
 *
 * <p>This is called when the document save is terminating with an error. If a save is in progress,
 * this will call the listener's onDocumentSaveFailed event.
 */
public final class SaveErrorConsumer implements Consumer<Throwable> {
  final DocumentSaver saver;

  public SaveErrorConsumer(DocumentSaver saver) {
    this.saver = saver;
  }

  @Override
  public final void accept(@NonNull Throwable throwable) throws Exception {
    // This only acts while a save is marked in progress, so a failure with no save running sends
    // no callback.
    if (saver.saving) {
      // The flag is cleared before the listener is called, so isSaving() already reads false
      // inside onDocumentSaveFailed.
      saver.saving = false;
      // An error happened. Log and notify.
      Logger.log(Log.WARN, "PSPDFKit.DocumentSave", throwable, "Document save has failed.", new Object[0]);
      saver.listener.onDocumentSaveFailed(saver.document, throwable);
    }
  }
}
