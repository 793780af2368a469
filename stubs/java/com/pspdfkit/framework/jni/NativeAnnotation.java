package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

/**
 * Stand-in for the native engine's handle of one annotation: the PDFBox annotation of a page, its
 * type, the page and the number of its object; it reads the annotation's named action.
 */
public final class NativeAnnotation {
    @NonNull private final NativeAnnotationType annotationType;
    @NonNull final PDAnnotation annotation;
    final int pageIndex;
    final int objectNumber;
    @Nullable final String resourceId;

    NativeAnnotation(@NonNull NativeAnnotationType annotationType, @NonNull PDAnnotation annotation, int pageIndex, int objectNumber) {
        this.annotationType = annotationType;
        this.annotation = annotation;
        this.pageIndex = pageIndex;
        this.objectNumber = objectNumber;
        this.resourceId = null;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return annotationType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    /** The name of the annotation's named action (its /A action of type /Named), or null if it has none. */
    @Nullable
    public String getNamedAction() {
        COSBase action = annotation.getCOSObject().getDictionaryObject(COSName.A);
        return action instanceof COSDictionary && "Named".equals(((COSDictionary) action).getNameAsString(COSName.S))
            ? ((COSDictionary) action).getNameAsString(COSName.N) : null;
    }
}
