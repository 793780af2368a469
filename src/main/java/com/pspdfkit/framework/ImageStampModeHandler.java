/*
 * Image-stamp tool handler that asks its gallery host to open the image picker, and gives each
 * page its own fragment tag. The handling of the chosen image URI is left to this class's override
 * and the BaseAnnotationHandler base.
 */
package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class ImageStampModeHandler extends BaseAnnotationHandler {
    public ImageStampModeHandler(@NonNull AnnotationModeController toolContext) {
        super(toolContext);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @Override
    @NonNull
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.IMAGE_ANNOTATIONS;
    }

    @Override
    final protected void launchImageGallery() {
        // With no gallery host set, launching the gallery does nothing.
        if (this.galleryHost != null) {
            this.galleryHost.startImageGallery();
        }
    }

    @Override
    final protected String getFragmentTag() {
        // Appending the page index keeps the fragment tags of different pages' handlers distinct.
        return "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG." + this.pageIndex;
    }

    @Override
    final protected void onImageUriSelected(@NonNull Uri uri) {
    }
}
