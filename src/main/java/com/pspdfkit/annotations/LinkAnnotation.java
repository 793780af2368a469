package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.NamedActionType;
import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A link annotation made by the engine from its properties; a tap runs its action. */
public class LinkAnnotation extends Annotation {
    /**
     * The only constructor takes engine properties, so links are read from pages, never made here.
     */
    public LinkAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    /** The action the link runs: its named action, or null if it has none that the viewer handles. */
    @Nullable
    public Action getAction() {
        // A detached link has no engine annotation, so its name is null and so is its action.
        final String name = nativeAnnotation == null ? null : nativeAnnotation.getNamedAction();
        for (NamedActionType type : NamedActionType.values()) {
            // Case-insensitive match on the enum names. equalsIgnoreCase(null) is false, so a null
            // name gives null.
            if (type.name().equalsIgnoreCase(name)) {
                return new NamedAction(type);
            }
        }
        return null;
    }
}
