package com.pspdfkit.framework;

import com.pspdfkit.document.DocumentSaveOptions;

import java.util.concurrent.Callable;

/**
 * A provider which can be used for getting the initial document save options.
 *
 * <p>This returns the document's default save options if saving is allowed, or null otherwise.
 */
public final class SaveOptionsProvider implements Callable<DocumentSaveOptions> {
  final DocumentSaver saver;

  public SaveOptionsProvider(DocumentSaver saver) {
    this.saver = saver;
  }

  @Override
  public DocumentSaveOptions call() throws Exception {
    // Null is returned when saving is not allowed; an RxJava callable that returns null ends in an
    // error, not a value.
    if (saver.document.getInternal().isSaveAllowed()) {
      return saver.document.getDefaultDocumentSaveOptions();
    } else {
      return null;
    }
  }
}
