package com.pspdfkit.document.checkpoint;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.framework.CryptoUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Decides which documents keep checkpoints of their unsaved changes, and where.
 */
public final class PdfDocumentCheckpointer {
    private PdfDocumentCheckpointer() {
    }

    /** Checkpoints are kept for local files, whose path names the document. */
    public static boolean isCheckpointSupported(@NonNull DocumentSource documentSource) {
        return documentSource.isFileSource();
    }

    /**
     * Gives the source its checkpoint file, named after the file URI, in the directory of that name
     * in the application's files directory.
     *
     * @return the sources to open the document from.
     */
    @NonNull
    public static List<DocumentSource> setCheckpointPath(@NonNull Context context, @NonNull DocumentSource documentSource,
                                                         @NonNull String directoryName) {
        // The directory is only named here; this method does not create it.
        File directory = new File(context.getFilesDir(), directoryName);
        // The file name is a digest of the URI's text. String.valueOf turns a null URI into "null"
        // instead of throwing.
        String name = CryptoUtils.computeDigest(String.valueOf(documentSource.getFileUri()).getBytes()) + ".checkpoint";
        // A list of one source: the given one with its checkpoint path set.
        return Collections.singletonList(documentSource.withCheckpointPath(new File(directory, name).getPath()));
    }
}
