/*
 * Translates between the public annotation, form, media window, permission, PDF box and version
 * types and their native counterparts, and builds Java annotation objects from native annotations.
 * Most enum conversions go through mapEnum, which pairs constants purely by declaration position,
 * so each pair of enums must list matching constants in the same order.
 * nativeAnnotationToAnnotation combines these pieces: it fetches a serialized property buffer from
 * the annotation manager, converts the native type through the ordinal mapping, and picks a
 * concrete class, looking up a resource for the kinds that need one. Every method is static and
 * keeps no state.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.annotations.UnknownAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.framework.FbsAnnotationProperties;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeConverters {
    /** Maps an enum value to the constant with the same ordinal in the target enum. */
    @NonNull
    private static <S extends Enum<S>, T extends Enum<T>> T mapEnum(@NonNull S value, @NonNull Class<T> targetClass) {
        // getEnumConstants returns constants in declaration order, so a source constant with
        // ordinal 2, its third, maps to the target's third constant; a target with fewer constants
        // throws ArrayIndexOutOfBoundsException, and a reordered enum maps to a different constant
        // with no error.
        return targetClass.getEnumConstants()[value.ordinal()];
    }

    @NonNull
    private static <S extends Enum<S>, T extends Enum<T>> EnumSet<T> mapEnumSet(@NonNull EnumSet<S> sourceSet, @NonNull Class<T> targetClass) {
        // EnumSet.noneOf needs the target class, which is why it is passed in; an empty source set
        // yields an empty, non-null target set.
        EnumSet<T> targetSet = EnumSet.noneOf(targetClass);
        for (S value : sourceSet) {
            targetSet.add(mapEnum(value, targetClass));
        }
        return targetSet;
    }

    @NonNull
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(@NonNull AnnotationType type) {
        return mapEnum(type, NativeAnnotationType.class);
    }

    @NonNull
    public static AnnotationType nativeAnnotationTypeToAnnotationType(@NonNull NativeAnnotationType type) {
        return mapEnum(type, AnnotationType.class);
    }

    @NonNull
    public static FormType nativeFormTypeToFormType(@NonNull NativeFormType formType) {
        return mapEnum(formType, FormType.class);
    }

    @NonNull
    public static NativeFormType formTypeToNativeFormType(@NonNull FormType formType) {
        return mapEnum(formType, NativeFormType.class);
    }

    @NonNull
    public static MediaWindowType nativeWindowTypeToWindowType(@NonNull NativeMediaWindowType type) {
        return mapEnum(type, MediaWindowType.class);
    }

    @NonNull
    public static NativeMediaWindowType windowTypeToNativeWindowType(@NonNull MediaWindowType type) {
        return mapEnum(type, NativeMediaWindowType.class);
    }

    @NonNull
    public static EnumSet<DocumentPermissions> nativePermissionsToPermissions(@NonNull EnumSet<NativeDocumentPermissions> nativePermissions) {
        return mapEnumSet(nativePermissions, DocumentPermissions.class);
    }

    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermissions> permissions) {
        return mapEnumSet(permissions, NativeDocumentPermissions.class);
    }

    @NonNull
    public static NativePDFBoxType pdfBoxToNativePdfBox(@NonNull PdfBox pdfBox) {
        return mapEnum(pdfBox, NativePDFBoxType.class);
    }

    @Nullable
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(@Nullable List<AnnotationType> annotationTypes) {
        if (annotationTypes == null) {
            return null;
        }
        // Sized to the input and filled in order, so the result keeps the input's order and any
        // duplicates; a null list gives null and an empty one an empty list.
        ArrayList<NativeAnnotationType> result = new ArrayList<>(annotationTypes.size());
        for (AnnotationType current : annotationTypes) {
            result.add(annotationTypeToNativeAnnotationType(current));
        }
        return result;
    }

    @NonNull
    public static PdfVersion nativePdfVersionToPdfVersion(@NonNull NativePDFVersion version) {
        // Only the minor version is read and the major version is not checked, so any value with
        // minor version 4 becomes PDF_1_4.
        switch (version.getMinorVersion()) {
            case 0:
                return PdfVersion.PDF_1_0;
            case 1:
                return PdfVersion.PDF_1_1;
            case 2:
                return PdfVersion.PDF_1_2;
            case 3:
                return PdfVersion.PDF_1_3;
            case 4:
                return PdfVersion.PDF_1_4;
            case 5:
                return PdfVersion.PDF_1_5;
            case 6:
                return PdfVersion.PDF_1_6;
            case 7:
                return PdfVersion.PDF_1_7;
            // Minor versions outside 0 to 7, for example 8, throw here instead of falling back to
            // a default.
            default:
                throw new IllegalArgumentException("Unrecognised version.");
        }
    }

    /**
     * Returns null when the input is null or the native side yields an empty property buffer.
     * Otherwise the buffer is wrapped for an FbsAnnotationProperties and a concrete annotation class
     * is chosen from the native type.
     */
    @Nullable
    public static Annotation nativeAnnotationToAnnotation(@Nullable NativeAnnotation nativeAnnotation, @NonNull NativeAnnotationManager nativeAnnotationManager, @NonNull NativeResourceManager nativeResourceManager) {
        if (nativeAnnotation == null) {
            return null;
        }
        // The array is later read through ByteBuffer.wrap, which shares it rather than copying, so
        // the properties object reads these same bytes.
        byte[] buffer = nativeAnnotationManager.getProperties(nativeAnnotation);
        if (buffer.length == 0) {
            return null;
        }
        FbsAnnotationProperties writer = FbsAnnotationProperties.fromBuffer(ByteBuffer.wrap(buffer));
        // The type goes through the ordinal mapping, so it only lands on the intended case when
        // both annotation type enums are declared in the same order.
        AnnotationType annotationType = nativeAnnotationTypeToAnnotationType(nativeAnnotation.getAnnotationType());
        switch (annotationType) {
            case LINK:
                return new LinkAnnotation(writer, nativeAnnotation);
            case WIDGET:
                return new WidgetAnnotation(writer, nativeAnnotation);
            case NOTE:
                return new NoteAnnotation(writer, nativeAnnotation);
            case SQUIGGLY:
                return new SquigglyAnnotation(writer, nativeAnnotation);
            case UNDERLINE:
                return new UnderlineAnnotation(writer, nativeAnnotation);
            case HIGHLIGHT:
                return new HighlightAnnotation(writer, nativeAnnotation);
            case STRIKEOUT:
                return new StrikeOutAnnotation(writer, nativeAnnotation);
            case FREETEXT:
                return new FreeTextAnnotation(writer, nativeAnnotation);
            case INK:
                return new InkAnnotation(writer, nativeAnnotation);
            case STAMP:
                // STAMP, RICHMEDIA and SCREEN are the only kinds that also receive a resource
                // looked up from the resource manager for this annotation.
                return new StampAnnotation(writer, nativeResourceManager.findResource(nativeAnnotation), nativeAnnotation);
            case LINE:
                return new LineAnnotation(writer, nativeAnnotation);
            case POLYGON:
                return new PolygonAnnotation(writer, nativeAnnotation);
            case POLYLINE:
                return new PolylineAnnotation(writer, nativeAnnotation);
            case SQUARE:
                return new SquareAnnotation(writer, nativeAnnotation);
            case CIRCLE:
                return new CircleAnnotation(writer, nativeAnnotation);
            case RICHMEDIA:
                return new RichMediaAnnotation(writer, nativeResourceManager.findResource(nativeAnnotation), nativeAnnotation);
            case SCREEN:
                return new ScreenAnnotation(writer, nativeResourceManager.findResource(nativeAnnotation), nativeAnnotation);
            // Every type without its own case becomes an UnknownAnnotation that still wraps the
            // properties and the native annotation.
            default:
                return new UnknownAnnotation(writer, nativeAnnotation);
        }
    }

    /**
     * Converts a native rotation counted in quarter turns to degrees: 1 gives 90, 2 gives 180, 3
     * gives 270.
     */
    public static int nativeRotationToDegrees(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            // Any other value, such as 4 or -1, falls back to 0 degrees instead of throwing,
            // unlike the version conversion.
            default:
                return 0;
        }
    }
}
