package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import io.reactivex.FlowableEmitter;

public final class ProcessorHelper {

  @NonNull
  public static NativeProcessorDelegate createProcessorDelegate(
      @NonNull final FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
    return new NativeProcessorDelegate() {
      @Override
      public void progress(int progress, int total) {
        emitter.onNext(new PdfProcessor.ProcessorProgress(progress, total));
      }

      @Override
      @NonNull
      public void error(@NonNull NativeProcessorErrorType errorType, @NonNull String message) {
        // No error is sent after the subscriber has cancelled.
        if (emitter.isCancelled()) {
          return;
        }
        Logger.log(
            Log.ASSERT,
            "PSPDFKit.Processor",
            "Error while processing document [" + errorType.toString() + "] " + message,
            new Object[0]);
        emitter.onError(new PdfProcessorException(message));
      }

      @Override
      public void completion(boolean success, @Nullable String message) {
        // The success flag and message are ignored; completion always ends the stream normally.
        emitter.onComplete();
      }

      @Override
      public boolean isCanceled() {
        return emitter.isCancelled();
      }
    };
  }

  /**
   * Creates the native security options for saving a document.
   *
   * @param baseDocument Document whose password, permissions and PDF version are compared with the
   *     save options.
   * @param saveOptions Save options to use.
   * @return Document security options for native toolkit, or null if nothing has to change.
   */
  @Nullable
  public static NativeDocumentSecurityOptions createSecurityOptions(
      @Nullable PdfDocument baseDocument, @NonNull DocumentSaveOptions saveOptions) {
    // If no base document was provided, we can't create security options.
    if (baseDocument == null) {
      // With no base document there is nothing to compare against, so no security options are
      // made.
      return null;
    }

    // If password, permissions, and PDF version are the same we don't have to create security options.
    if (CryptoUtils.isSamePassword(
            baseDocument.getInternal().getPassword(), saveOptions.getPassword())
        && (saveOptions.getPdfVersion().getMajorVersion()
            == baseDocument.getPDFVersion().getMajorVersion())
        && (saveOptions.getPdfVersion().getMinorVersion()
            == baseDocument.getPDFVersion().getMinorVersion())
        && saveOptions.getPermissions().equals(baseDocument.getPermissions())) {
      return null;
    }

    // Reached only when the password, PDF version or permissions differ, and that needs the
    // document editor license.
    if (!(ServiceLocator.getTextStates().supportsDocumentEditing())) {
      throw new InvalidPSPDFKitLicenseException(
          "Changing document password, permissions or PDF version requires document editor feature in your license!");
    }

    // The save password fills both password arguments, and the key length comes from the target
    // PDF version.
    return new NativeDocumentSecurityOptions(
        saveOptions.getPassword(),
        saveOptions.getPassword(),
        saveOptions.getPdfVersion().getMaxEncryptionKeyLength(),
        NativeConverters.permissionsToNativePermissions(saveOptions.getPermissions()),
        new NativePDFVersion(
            (byte) saveOptions.getPdfVersion().getMajorVersion(),
            (byte) saveOptions.getPdfVersion().getMinorVersion()),
        null);
  }
}
