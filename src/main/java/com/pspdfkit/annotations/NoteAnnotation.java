package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A note: an icon on the page that holds a comment. */
public class NoteAnnotation extends Annotation {
    /** The icon a note shows when it names none. */
    public static final String NOTE = "Note";

    /**
     * A null iconName is stored as null, and getIconName then reports NOTE.
     */
    public NoteAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect, @Nullable String contents, @Nullable String iconName) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
        setIconName(iconName);
    }

    public NoteAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @NonNull
    public String getIconName() {
        String iconName = properties.getString(ICON_NAME);
        // Never null: an unset icon reads as NOTE.
        return iconName == null ? NOTE : iconName;
    }

    public void setIconName(@Nullable String iconName) {
        // Null clears the stored name, so the note falls back to NOTE.
        properties.setProperty(ICON_NAME, iconName);
    }

    /** Notes keep the size of their icon. */
    @Override
    public boolean isResizable() {
        return false;
    }
}
