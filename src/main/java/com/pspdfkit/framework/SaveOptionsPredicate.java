package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.functions.Predicate;

/**
 * Predicate for subscribing to saves of {@link com.pspdfkit.document.PdfDocument} instances.
 *
 * <p>This marks the save as in progress and gives the save options to the listener. This returns
 * true if the listener returns true from its {@code onDocumentSave} method.
 */
public final class SaveOptionsPredicate implements Predicate<DocumentSaveOptions> {
  final DocumentSaver saver;

  public SaveOptionsPredicate(DocumentSaver saver) {
    this.saver = saver;
  }

  @Override
  public final boolean test(@NonNull DocumentSaveOptions documentSaveOptions) throws Exception {
    // The flag is set before the listener is asked, and cleared again when the listener cancels.
    saver.saving = true;
    // A false return from the listener filters out this save so it never reaches the mapper.
    if (!saver.listener.onDocumentSave(saver.document, documentSaveOptions)) {
      saver.saving = false;
      Logger.log(Log.WARN, "PSPDFKit.DocumentSave", "Document save has been cancelled.", new Object[0]);
      // The listener has cancelled the save.
      return false;
    }
    return true;
  }
}
