/*
 * Specializes the base image-stamp handler for the camera tool. It reports the camera tool and
 * category, keys its fragment tag by page index, starts image capture when an image is requested,
 * and deletes the temporary file behind a selected image URI.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class CameraStampModeHandler extends BaseAnnotationHandler {

    /**
     * Constructs a new instance of {@link CameraStampModeHandler}.
     *
     * @param host the host on which the handler is attached.
     */
    public CameraStampModeHandler(@NonNull AnnotationModeController host) {
        super(host);
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.CAMERA;
    }

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.CAMERA_ANNOTATIONS;
    }

    @Override
    protected final String getFragmentTag() {
        // Appending pageIndex gives each page its own tag; for example, page 3 ends in ".3".
        return "com.pspdfkit.ui.CameraImageStampAnnotationModeHandler.FRAGMENT_TAG." + pageIndex;
    }

    @Override
    protected final void onImageUriSelected(@NonNull Uri originalUri) {
        ImagePicker.deleteTemporaryFile(context, originalUri);
    }

    @Override
    protected final void launchImageGallery() {
        // With no gallery host set, the request is dropped without starting a capture.
        if (galleryHost != null) {
            galleryHost.startImageCapture();
        }
    }
}
