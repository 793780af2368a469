/*
 * Contract for writing the chosen page ranges of a print job to a file descriptor, honouring
 * cancellation and reporting through the print framework's write callback.
 */
package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.support.annotation.NonNull;

interface PageWriter {
    void writePages(@NonNull PageRange[] pages, @NonNull ParcelFileDescriptor destination, @NonNull CancellationSignal cancellationSignal,
        @NonNull PrintDocumentAdapter.WriteResultCallback resultCallback);
}
