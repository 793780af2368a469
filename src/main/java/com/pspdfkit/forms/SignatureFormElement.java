package com.pspdfkit.forms;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An element of a signature field.
 */
public class SignatureFormElement extends FormElement {

    SignatureFormElement(@NonNull FormField formField) {
        super(formField);
    }

    /** Shows a drawn signature in the field, in the document. */
    public void setSignatureBitmap(@NonNull Bitmap signature) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            // The image is set by the field's name, so it goes to the field rather than to this
            // element alone. This needs the field's nativeDocument to be set.
            getFormField().nativeDocument.setFormFieldImage(getName(), png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Could not sign " + getName(), e);
        }
    }
}
