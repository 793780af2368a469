package com.pspdfkit.listeners;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Hears that the document editor has written its file.
 */
public interface OnFileWriteCompleteListener {
    /** @param uri where the file was written. */
    void onFileWriteComplete(@NonNull Uri uri);
}
