package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and URI helpers for opening and writing documents.
 */
public final class FileNameSanitizer {
    /** The prefix of URIs that name a file in the application's assets. */
    private static final String ASSET_URI_PREFIX = "file:///android_asset/";

    private FileNameSanitizer() {
    }

    public static boolean isAssetUri(@NonNull Uri uri) {
        // A plain, case-sensitive prefix match on the whole URI string.
        return uri.toString().startsWith(ASSET_URI_PREFIX);
    }

    /**
     * The local file behind the URI: the path of a file URI, or the readable file that a content
     * provider reports in its data column. Null when there is none.
     */
    @Nullable
    public static String resolveFilePath(@NonNull Context context, @NonNull Uri uri) {
        // A file URI's path is returned without checking that the file exists or can be read.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                // A reported path counts only if this app can read the file.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Providers that have no data column may refuse the query; the content is then read
            // through the resolver.
            Logger.log(Log.INFO, "PSPDFKit", "No file path for " + uri + ": " + e.getMessage());
        }
        return null;
    }

    /** The name with each character that file systems refuse (path separators, {@code :*?"<>|} and control characters) replaced by '_'. */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        // For example, "a/b:c" becomes "a_b_c".
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** The path of a new empty file with the extension in the app's cache folder; null if none could be made. */
    @Nullable
    public static String createTempFilePath(@NonNull Context context, @NonNull String extension) {
        try {
            // createTempFile also creates the empty file, so two calls never return the same path.
            return File.createTempFile("pspdfkit", "." + extension, context.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the whole stream; neither stream is closed. */
    public static void copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
