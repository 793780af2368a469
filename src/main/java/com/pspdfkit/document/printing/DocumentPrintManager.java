package com.pspdfkit.document.printing;

import android.content.Context;
import android.os.Build;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.PdfPrintAdapter;

/**
 * Prints documents through the system's print framework.
 */
public final class DocumentPrintManager {
    /**
     * The class has no state, so a single shared instance serves all callers.
     */
    private static final DocumentPrintManager instance = new DocumentPrintManager();

    private DocumentPrintManager() {
    }

    @NonNull
    public static DocumentPrintManager get() {
        return instance;
    }

    /** Whether printing can be offered: the configuration has it and the system prints (Android 4.4 on). */
    public boolean isPrintingAvailable(@NonNull PdfActivityConfiguration configuration) {
        // PrintManager exists only from API 19 (KITKAT), so print must not be reached below it.
        return configuration.isPrintingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Whether this document can be printed: printing is available and the document allows it. */
    public boolean isPrintingEnabled(@NonNull PdfActivityConfiguration configuration, @NonNull PdfDocument document) {
        return isPrintingAvailable(configuration) && document.hasPermission(DocumentPermissions.PRINTING);
    }

    /** Starts a print job of the document; the print adapter processes and writes it as the options say. */
    public void print(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @NonNull PrintOptions options) {
        // TextUtils.isEmpty covers both null and "", so either of them falls back to the
        // document's title.
        String jobName = TextUtils.isEmpty(options.getDocumentName())
            ? AnnotationUtils.getDocumentTitle(activity, document) : options.getDocumentName();
        // PRINT_SERVICE is available from API 19; callers check isPrintingAvailable first.
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // The final null leaves the print attributes at their defaults.
        printManager.print(jobName, new PdfPrintAdapter(activity, document, options, null, null), null);
    }
}
