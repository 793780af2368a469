package com.pspdfkit.document.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

/**
 * Hands the camera the temporary files that {@link ImagePicker} has photos written to; declared in
 * the manifest with the authority {@link #getAuthority(Context)} and the paths in
 * {@code res/xml/pspdf__image_picker_paths.xml}.
 */
public final class ImagePickerFileProvider extends FileProvider {
    @NonNull
    static String getAuthority(@NonNull Context context) {
        // This must equal the authority in the manifest, or getUriForFile throws for the picker's
        // files.
        return context.getPackageName() + ".pspdfkit.imagepicker";
    }
}
