package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Consumer for subscribing to saves of {@link com.pspdfkit.document.PdfDocument} instances.
 *
 * <p>This is called when the document save is done. If a save is in progress, this will call the
 * listener's onDocumentSaved or onDocumentSaveCancelled event.
 */
public final class SaveResultConsumer implements Consumer<Boolean> {
  final DocumentSaver saver;

  public SaveResultConsumer(DocumentSaver saver) {
    this.saver = saver;
  }

  @Override
  public final void accept(@NonNull Boolean result) throws Exception {
    // Results that come in while no save is in progress are ignored.
    if (saver.saving) {
      saver.saving = false;
      // A false result is reported as a cancellation and not as a failure.
      if (result) {
        // Save has finished.
        Logger.log(Log.WARN, "PSPDFKit.DocumentSave", "Document has been saved.", new Object[0]);
        saver.listener.onDocumentSaved(saver.document);
      } else {
        saver.listener.onDocumentSaveCancelled(saver.document);
      }
    }
  }
}
