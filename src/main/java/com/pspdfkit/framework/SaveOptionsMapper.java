package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Function for subscribing to saves of {@link com.pspdfkit.document.PdfDocument} instances.
 *
 * <p>This maps the save options to an asynchronous save of the document, which only saves if the
 * document has been modified.
 */
public final class SaveOptionsMapper implements Function<DocumentSaveOptions, Single<Boolean>> {
  final DocumentSaver saver;

  public SaveOptionsMapper(DocumentSaver saver) {
    this.saver = saver;
  }

  @Override
  public final Single<Boolean> apply(@NonNull DocumentSaveOptions documentSaveOptions)
      throws Exception {
    // The returned Single gives the saveIfModifiedAsync result, which SaveResultConsumer then
    // reads as saved or cancelled.
    return saver.document.saveIfModifiedAsync(documentSaveOptions);
  }
}
