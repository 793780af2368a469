package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The content provider that hands shared document copies to other apps. The copies are written to
 * a folder of the app's cache (res/xml/pspdf__document_sharing_paths.xml names it); the provider's
 * authority is the app's package name followed by {@code .pspdfkit.sharing}.
 */
public class DocumentSharingProvider extends FileProvider {
    /**
     * This must match the cache path in pspdf__document_sharing_paths.xml, or getUriForFile throws
     * for these files.
     */
    private static final String SHARED_FILES_FOLDER = "pspdfkit-shared";

    /** The folder the shared copies are written to. */
    @NonNull
    public static File getSharedFileDirectory(@NonNull Context context) {
        return new File(context.getCacheDir(), SHARED_FILES_FOLDER);
    }

    /** The content Uri under which other apps read the file. */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        // For the package com.example.app, the authority is com.example.app.pspdfkit.sharing; it
        // must match the manifest.
        return getUriForFile(context, context.getPackageName() + ".pspdfkit.sharing", file);
    }
}
