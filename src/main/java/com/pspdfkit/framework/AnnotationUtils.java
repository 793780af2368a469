package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for annotations.
 */
public final class AnnotationUtils {

    /**
     * Default color palette.
     */
    public static final int[] colorPalette = {
            //CHECKSTYLE:OFF MagicNumber
            Color.rgb(0xf4, 0x43, 0x36), // #f44336
            Color.rgb(0x8b, 0xc3, 0x4a), // #8bc34a
            Color.rgb(0x21, 0x96, 0xf3), // #2196f3
            Color.rgb(0xfc, 0xed, 0x8c), // #fced8c
            Color.rgb(0xe9, 0x1e, 0x63), // #e91e63
            Color.rgb(0xff, 0xff, 0xff), // #ffffff
            Color.rgb(0xe0, 0xe0, 0xe0), // #e0e0e0
            Color.rgb(0x9e, 0x9e, 0x9e), // #9e9e9e
            Color.rgb(0x42, 0x42, 0x42), // #424242
            Color.rgb(0, 0, 0), // #000000
            //CHECKSTYLE:ON MagicNumber
    };

    /**
     * Color palette that includes a transparent color.
     */
    public static final int[] colorPaletteWithClear = {
            //CHECKSTYLE:OFF MagicNumber
            Color.rgb(0xf4, 0x43, 0x36), // #f44336
            Color.rgb(0x8b, 0xc3, 0x4a), // #8bc34a
            Color.rgb(0x21, 0x96, 0xf3), // #2196f3
            Color.rgb(0xfc, 0xed, 0x8c), // #fced8c
            Color.rgb(0xe9, 0x1e, 0x63), // #e91e63
            getTransparentColor(),
            Color.rgb(0xff, 0xff, 0xff), // #ffffff
            Color.rgb(0xe0, 0xe0, 0xe0), // #e0e0e0
            Color.rgb(0x9e, 0x9e, 0x9e), // #9e9e9e
            Color.rgb(0, 0, 0), // #000000
            //CHECKSTYLE:ON MagicNumber
    };

    /**
     * An array of colors used for ink annotations.
     */
    public static final int[] inkColorPalette = {
            //CHECKSTYLE:OFF MagicNumber
            Color.rgb(0xf4, 0x43, 0x36), // #f44336
            Color.rgb(0x8b, 0xc3, 0x4a), // #8bc34a
            Color.rgb(0x1e, 0x5a, 0xff), // #1e5aff
            Color.rgb(0xfc, 0xed, 0x8c), // #fced8c
            Color.rgb(0xe9, 0x1e, 0x63), // #e91e63
            Color.rgb(0xe0, 0xe0, 0xe0), // #e0e0e0
            Color.rgb(0x9e, 0x9e, 0x9e), // #9e9e9e
            Color.rgb(0x42, 0x42, 0x42), // #424242
            Color.rgb(0, 0, 0), // #000000
            //CHECKSTYLE:ON MagicNumber
    };

    /**
     * An array of light colors.
     */
    public static final int[] lightColorPalette = {
            //CHECKSTYLE:OFF MagicNumber
            Color.rgb(0xf4, 0x43, 0x36), // #f44336
            Color.rgb(0x8b, 0xc3, 0x4a), // #8bc34a
            Color.rgb(0x21, 0x96, 0xf3), // #2196f3
            Color.rgb(0xfc, 0xed, 0x8c), // #fced8c
            Color.rgb(0xe9, 0x1e, 0x63), // #e91e63
            Color.rgb(0xfa, 0xfa, 0xfa), // #fafafa
            Color.rgb(0xe0, 0xe0, 0xe0), // #e0e0e0
            Color.rgb(0x9e, 0x9e, 0x9e), // #9e9e9e
            Color.rgb(0x42, 0x42, 0x42), // #424242
            Color.rgb(0x21, 0x21, 0x21), // #212121
            //CHECKSTYLE:ON MagicNumber
    };

    /**
     * Default color palette for annotations.
     */
    public static final int[] annotationColorPalette = {
            //CHECKSTYLE:OFF MagicNumber
            0xff7a000e, // #7a000e
            0xff35581a, // #35581a
            0xff141b4f, // #141b4f
            0xff32246d, // #32246d
            0xffc9a043, // #c9a043
            Color.rgb(0xf4, 0x43, 0x36), // #f44336
            Color.rgb(0x8b, 0xc3, 0x4a), // #8bc34a
            Color.rgb(0x21, 0x96, 0xf3), // #2196f3
            Color.rgb(0xfc, 0xed, 0x8c), // #fced8c
            Color.rgb(0xe9, 0x1e, 0x63), // #e91e63
            0xff58000a, // #58000a
            Color.rgb(0xe0, 0xe0, 0xe0), // #e0e0e0
            Color.rgb(0x9e, 0x9e, 0x9e), // #9e9e9e
            Color.rgb(0x42, 0x42, 0x42), // #424242
            Color.rgb(0, 0, 0), // #000000
            //CHECKSTYLE:ON MagicNumber
    };

    /**
     * Internal mapping of note icon names to drawable resource ids.
     */
    // CHECKSTYLE:OFF MagicNumber
    private static final Map<String, Integer> noteIconResIds;

    static {
        // Each note icon name maps to its drawable. The names are case-sensitive keys used by
        // getNoteIconResource, and "Note" must stay present because it is the fallback.
        DashArrayUtils.NoteIconSpec[] iconSpecs = {
                DashArrayUtils.NoteIconSpec.create("Comment", R.drawable.pspdf__note_icon_comment),
                DashArrayUtils.NoteIconSpec.create("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                DashArrayUtils.NoteIconSpec.create("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                DashArrayUtils.NoteIconSpec.create("Check", R.drawable.pspdf__note_icon_check),
                DashArrayUtils.NoteIconSpec.create("Circle", R.drawable.pspdf__note_icon_circle),
                DashArrayUtils.NoteIconSpec.create("Cross", R.drawable.pspdf__note_icon_cross),
                DashArrayUtils.NoteIconSpec.create("Insert", R.drawable.pspdf__note_icon_insert),
                DashArrayUtils.NoteIconSpec.create("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                DashArrayUtils.NoteIconSpec.create("Note", R.drawable.pspdf__note_icon_note),
                DashArrayUtils.NoteIconSpec.create("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                DashArrayUtils.NoteIconSpec.create("Help", R.drawable.pspdf__note_icon_help),
                DashArrayUtils.NoteIconSpec.create("Star", R.drawable.pspdf__note_icon_star),
                DashArrayUtils.NoteIconSpec.create("Key", R.drawable.pspdf__note_icon_key)
        };
        // The initial capacity matches the 13 icon specs. A duplicate name would keep the last
        // resource id.
        Map<String, Integer> iconResIds = new HashMap<>(13);
        for (DashArrayUtils.NoteIconSpec iconSpec : iconSpecs) {
            iconResIds.put(iconSpec.name, iconSpec.resId);
        }
        // The map is wrapped as unmodifiable so the shared static lookup cannot be changed after
        // class initialisation.
        noteIconResIds = Collections.unmodifiableMap(iconResIds);
    }

    /**
     * This public array is mutable and shared; callers must not write to it. It lists the 13 names
     * of the icon map.
     */
    @SuppressWarnings({"MS_MUTABLE_ARRAY", "PMD.MethodReturnsInternalArray"})
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "MS_MUTABLE_ARRAY", justification = "Only used in internal code, we " +
            "should still be careful though.")
    public static final String[] noteIconNames = new String[] {
            "Comment", "RightPointer", "RightArrow",
            "Check", "Circle", "Cross", "Insert",
            "NewParagraph",
            "Note", "Paragraph", "Help",
            "Star", "Key"
    };
    // CHECKSTYLE:ON MagicNumber

    /**
     * Returns transparent color.
     * @return transparent color.
     */
    @ColorInt
    public static int getTransparentColor() {
        // Zero is ARGB 0x00000000, fully transparent black. It is used as a palette entry and as
        // the eraser tool's colour.
        return 0;
    }

    /**
     * Returns a resource id for the given note annotation icon name. See {@code noteIconNames} for the list of
     * available note icon names.
     *
     * @param noteIconName A valid name for the note annotation icon. If the given name is not valid, note icon
     *                     will be returned as default.
     *
     * @return A valid resource id for given annotation note name.
     */
    public static int getNoteIconResource(@NonNull String noteIconName) {
        // Unknown names, including the empty string, fall back to the "Note" icon, so this method
        // never returns a missing id while "Note" stays in the map.
        Integer resId = noteIconResIds.get(noteIconName);
        if (resId == null) {
            // Fallback to "note" icon.
            resId = noteIconResIds.get("Note");
        }

        // Auto-unboxing here throws a NullPointerException only if "Note" were absent from the
        // map.
        return resId;
    }

    /**
     * Return a resource ID for annotation's supported icon, null otherwise.
     *
     * @param annotation The annotation to get annotation icon for.
     *
     * @return A valid resource ID or null.
     */
    @Nullable
    public static Integer getAnnotationIconRes(Annotation annotation) {
        //noinspection ConstantConditions
        switch (annotation.getType()) {
            // The name lookup falls back to the "Note" icon, so a note always yields a resource
            // here.
            case NOTE:
                return getNoteIconResource(((NoteAnnotation) annotation).getIconName());
            case HIGHLIGHT:
                return R.drawable.pspdf__ic_highlight;
            case STRIKEOUT:
                return R.drawable.pspdf__ic_strikeout;
            case UNDERLINE:
                return R.drawable.pspdf__ic_underline;
            case FREETEXT:
                return R.drawable.pspdf__ic_freetext;
            case SQUIGGLY:
                return R.drawable.pspdf__ic_squiggly;
            case INK:
                return R.drawable.pspdf__ic_stylus;
            case LINK:
                return R.drawable.pspdf__ic_link;
            case CIRCLE:
                return R.drawable.pspdf__ic_circle;
            case LINE:
                return R.drawable.pspdf__ic_line;
            case STAMP:
                return R.drawable.pspdf__ic_stamp;
            case CARET:
                return R.drawable.pspdf__ic_caret;
            // Rich media and screen annotations share one icon.
            case RICHMEDIA:
            case SCREEN:
                return R.drawable.pspdf__ic_richmedia;
            case WIDGET:
                return R.drawable.pspdf__ic_widget;
            case FILE:
                return R.drawable.pspdf__ic_file;
            case SQUARE:
                return R.drawable.pspdf__ic_square;
            case SOUND:
                return R.drawable.pspdf__ic_sound;
            case POLYGON:
                return R.drawable.pspdf__ic_polygon;
            case POLYLINE:
                return R.drawable.pspdf__ic_polyline;
            // Types with no dedicated icon return null, so callers must handle a missing icon.
            default:
                return null;
        }
    }

    /**
     * Returns the resource id for the given tool.
     *
     * @param annotationTool The annotation tool to get the resource id for.
     *
     * @return A valid resource id for the given tool.
     */
    @StringRes
    public static int getToolNameRes(@NonNull AnnotationTool annotationTool) {
        // The eraser has no annotation type, so its name is resolved here before toAnnotationType
        // is called.
        if (annotationTool == AnnotationTool.ERASER) {
            return R.string.pspdf__annotation_type_eraser;
        } else {
            // All other tools are named through the annotation type they create.
            return getAnnotationTypeNameRes(annotationTool.toAnnotationType());
        }
    }

    /**
     * Returns the resource id for the given annotation type.
     *
     * @param annotationType The annotation type.
     *
     * @return A valid resource id for the given annotation type.
     */
    @StringRes
    public static int getAnnotationTypeNameRes(@NonNull AnnotationType annotationType) {
        //noinspection ConstantConditions
        switch (annotationType) {
            // Text-markup, ink and free-text types use the edit-menu labels, while shapes and
            // stamps below use the annotation-type labels.
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;

            case SQUARE:
                return R.string.pspdf__annotation_type_square;
            case CIRCLE:
                return R.string.pspdf__annotation_type_circle;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            case POLYGON:
                return R.string.pspdf__annotation_type_polygon;
            case POLYLINE:
                return R.string.pspdf__annotation_type_polyline;
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;

            // Types without a specific label fall back to the generic annotations string, so this
            // never returns an invalid id.
            default:
                return R.string.pspdf__annotations;
        }
    }

    /**
     * Returns the default color for the given tool.
     *
     * @param context The context to get the color from.
     * @param tool The annotation tool to get the color for.
     *
     * @return A valid color for the given annotation tool or 'transparent'.
     */
    @ColorInt
    public static int getToolDefaultColor(@NonNull Context context, @NonNull AnnotationTool tool) {
        //noinspection ConstantConditions
        switch (tool) {
            // All drawing and shape tools share the ink default colour.
            case INK:
            case LINE:
            case SQUARE:
            case CIRCLE:
            case POLYGON:
            case POLYLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            // The eraser paints nothing, so it gets the transparent colour.
            case ERASER:
                return getTransparentColor();
            // Tools without their own colour resource fall back to the highlight default.
            default:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        }
    }

    /**
     * Returns a human readable descriptive name for this annotation (different annotation types are of different
     * nature, hence we provide different description).
     *
     * @param context Used for generating best title for the given annotation.
     * @param annotation Annotation to be described.
     * @return Annotation name corresponding to its type and properties.
     */
    @NonNull
    public static String getAnnotationDisplayName(@NonNull Context context, Annotation annotation) {
        //noinspection ConstantConditions
        switch (annotation.getType()) {
            case NOTE:
                // Show note's contents if there is any.
                return !TextUtils.isEmpty(annotation.getContents()) ? annotation.getContents() :
                        AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_note, null);
            case HIGHLIGHT:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_highlight, null);
            case STRIKEOUT:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_strikeout, null);
            case UNDERLINE:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_underline, null);
                // Show free text's contents if there is any.
            case FREETEXT:
                // Free text follows the same rule: its contents, if any, are shown instead of the
                // type name.
                return !TextUtils.isEmpty(annotation.getContents()) ? annotation.getContents() :
                        AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_freetext, null);
            case SQUIGGLY:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_squiggly, null);
            case INK:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_ink, null);
                // Show link name if there is any.
            case LINK:
                // Links are labelled by their name when set; the type name is used when the name is
                // missing or empty.
                return !TextUtils.isEmpty(annotation.getName()) ? annotation.getName() :
                        AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_link, null);
            case CIRCLE:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_circle, null);
            case LINE:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_line, null);
            case STAMP:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_stamp, null);
            case RICHMEDIA:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_rich_media, null);
            case SCREEN:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_screen, null);
            case SQUARE:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_square, null);
            case SOUND:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_sound, null);
            case POLYGON:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_polygon, null);
            case POLYLINE:
                return AccessibilityUtils.getString(context, R.string.pspdf__annotation_type_polyline, null);
            // Types without a label use the annotation's name, or an empty string, so the result
            // is never null.
            default:
                // Try to get annotation name.
                return annotation.getName() != null ? annotation.getName() : "";
        }
    }

    /**
     * Returns the title of the document. If the title is null this will return a default string
     * {@code @string/pspdf__activity_title_unnamed_document}.
     *
     * @param context Context used to retrieve strings.
     * @param document Document from which title is retrieved.
     */
    public static String getDocumentTitle(@NonNull Context context, @NonNull PdfDocument document) {
        // Only a null title triggers the unnamed-document string; an empty title is returned as
        // is.
        String documentTitle = document.getTitle();
        return documentTitle == null ?
                AccessibilityUtils.getString(context, R.string.pspdf__activity_title_unnamed_document, null) :
                documentTitle;
    }

    /**
     * Saves the annotation and notifies the fragment about it.
     *
     * @param onPageUpdatedDispatcher The dispatcher that dispatches the page updated event once done.
     * @param document The document whose page gets invalidated before it is redrawn.
     * @param annotation The annotation to save.
     */
    public static void saveAnnotation(@NonNull final PageUpdatedDispatcher onPageUpdatedDispatcher,
                                      @NonNull final PdfDocument document,
                                      @NonNull final Annotation annotation) {
        // prepareForSave runs before any invalidation so the page is re-rendered from the
        // annotation's prepared state.
        annotation.prepareForSave();
        // Notes don't invalidate their page.
        Completable saveCompletable;
        // Notes skip page invalidation, so only a completed Completable is used here; the listener
        // still runs on the main thread so callers see the same callback thread for every
        // annotation type.
        if (annotation.getType() == AnnotationType.NOTE) {
            saveCompletable = Completable.complete().observeOn(AndroidSchedulers.mainThread());
        } else {
            // The page is invalidated on a computation thread, while the listener runs on the main
            // thread only after invalidation completes. That way redraws never pick up stale page
            // content.
            Completable invalidateCompletable =
                    ServiceLocator.getInstance().invalidatePage(document, annotation.getPageIndex());
            // The cache is cleared right after the invalidation Completable is built and before it
            // is subscribed, so the clear happens on the calling thread ahead of the background
            // invalidation.
            ServiceLocator.clearCache();
            saveCompletable = invalidateCompletable
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // Subscribing triggers the work. The returned Disposable is not kept, so the save cannot
        // be cancelled from here, and an error in the chain reaches no error handler.
        saveCompletable
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // The page index is read when the callback runs, not when the save was
                        // requested, so it reflects the annotation's page at that moment.
                        onPageUpdatedDispatcher.notifyPageUpdated(annotation.getPageIndex());
                    }
                });
    }

    /**
     * Saves the annotation and notifies the fragment about it.
     *
     * @param pdfFragment The fragment that's displaying the document
     * @param annotation The annotation to save
     */
    public static void saveAnnotationInFragment(@NonNull final PdfFragment pdfFragment,
                                                @NonNull final Annotation annotation) {
        // Without a loaded document there is nothing to invalidate, so the save is skipped
        // entirely, including prepareForSave.
        if (pdfFragment.getDocument() == null) {
            return;
        }
        saveAnnotation(pdfFragment.getOnPageUpdatedDispatcher(), pdfFragment.getDocument(), annotation);
    }

    /**
     * Takes the annotation off its page in the background, as annotations are added (a removal
     * that the licence refuses is logged), then saves it in the fragment.
     */
    public static void deleteAnnotationInFragment(@NonNull final PdfFragment pdfFragment, @NonNull final Annotation annotation) {
        final PdfDocument document = pdfFragment.getDocument();
        if (document != null) {
            document.getAnnotationProvider().removeAnnotationFromPageAsync(annotation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableCallback() {
                        @Override
                        public void onComplete() {
                            saveAnnotationInFragment(pdfFragment, annotation);
                        }
                    });
        }
    }

    /**
     * Refreshes the fields and sends a page-updated-event.
     */
    public static void refreshFormField(@NonNull final PdfFragment pdfFragment, @NonNull final FormElementUpdater elementUpdater,
                                        @NonNull final FormField formField) {
        // Nothing is done if the fragment has no document or the field has no widgets. The empty
        // check also guards the getFormElement() call below.
        if (pdfFragment.getDocument() == null || formField.getFormElements().isEmpty()) {
            return;
        }

        final Set<Integer> pageIndices;
        // A field with one widget touches one page, which skips allocating a HashSet. Several
        // widgets may share a page, and the set removes duplicates, so each page is invalidated
        // and notified once. For example, widgets on pages 2, 2 and 5 give {2, 5}.
        if (formField.getFormElements().size() == 1) {
            pageIndices = Collections.singleton(formField.getFormElement().getAnnotation().getPageIndex());
        } else {
            pageIndices = new HashSet<>();
            for (FormElement widget : formField.getFormElements()) {
                pageIndices.add(widget.getAnnotation().getPageIndex());
            }
        }
        Completable invalidateCompletable = ServiceLocator
                .getInstance()
                .invalidatePages(pdfFragment.getDocument(), pageIndices);
        // As in saveAnnotation, the cache is cleared on the calling thread before the background
        // invalidation is subscribed.
        ServiceLocator.clearCache();
        invalidateCompletable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // Widgets are refreshed before page-updated events are sent, so listeners
                        // reacting to the event see refreshed elements. The element list is read
                        // again here, on the main thread, after invalidation.
                        for (FormElement formWidget : formField.getFormElements()) {
                            elementUpdater.refreshElement(formWidget);
                        }
                        for (int pageIndex : pageIndices) {
                            pdfFragment.getOnPageUpdatedDispatcher().notifyPageUpdated(pageIndex);
                        }
                    }
                });
    }

    /**
     * Returns line width for the provided annotation. This is agnostic to annotation type, so the
     * width for lines would be line width, for circle/squares it would be border width etc.
     *
     * @param annotation The annotation that we're getting line width from.
     * @return The line width for the given annotation or -1 if the annotation type doesn't support line width.
     */
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static int getAnnotationLineWidth(@NonNull Annotation annotation) {
        // Widths are floats truncated toward zero, so 2.9 becomes 2. Types without a line width
        // give -1.
        switch (annotation.getType()) {
            case INK:
                return (int) ((InkAnnotation) annotation).getLineWidth();
            case SQUARE:
            case CIRCLE:
                // Squares and circles keep their stroke as the border width.
                return (int) annotation.getBorderWidth();
            case LINE:
            case POLYLINE:
            case POLYGON:
                // Line, polyline and polygon all share the BaseLineAnnotation line width.
                return (int) ((BaseLineAnnotation) annotation).getLineWidth();
        }

        return -1;
    }

    /**
     * Sets line width for the provided annotation.
     *
     * @param annotation The annotation that we're setting line width to.
     * @param lineWidth Line width in points.
     * @return True if line width was set successfully, false otherwise.
     */
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static boolean setAnnotationLineWidth(@NonNull Annotation annotation, int lineWidth) {
        // This mirrors getAnnotationLineWidth; only types with a width getter accept a width, and
        // all others return false without changes.
        switch (annotation.getType()) {
            case INK:
                ((InkAnnotation) annotation).setLineWidth(lineWidth);
                return true;
            case CIRCLE:
            case SQUARE:
                annotation.setBorderWidth(lineWidth);
                return true;
            case LINE:
            case POLYLINE:
            case POLYGON:
                ((BaseLineAnnotation) annotation).setLineWidth(lineWidth);
                return true;
        }
        return false;
    }

    /**
     * Retrieves the color for the given annotation. Do note that if the annotation is
     * a stamp annotation, this method will return the custom calculated color, and not just
     * the color property of the stamp annotation.
     *
     * @param annotation The annotation to get the color for
     *
     * @return The color for the given annotation.
     */
    @ColorInt
    public static int getAnnotationColor(@NonNull final Annotation annotation) {
        // Stamps report a colour computed from their stamp properties rather than their plain
        // colour field.
        if (annotation.getType() == AnnotationType.STAMP) {
            return StampColorUtils.getStampColor((StampAnnotation) annotation);
        } else {
            return annotation.getColor();
        }
    }

    /**
     * Sets a custom text size for the free text annotation.
     *
     * @param annotation Free text annotation to set the text size.
     * @param fontSize A custom font size in pt.
     *
     * @return True if the text size has been set. False otherwise.
     */
    public static boolean setFreeTextSize(@NonNull Annotation annotation, int fontSize) {
        // Only free text has a text size; other types are left untouched and false is returned.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            ((FreeTextAnnotation) annotation).setTextSize(fontSize);
            return true;
        }
        return false;
    }

    /**
     * @return The free text size in pt.
     */
    public static int getFreeTextSize(@NonNull Annotation annotation) {
        if (annotation.getType() == AnnotationType.FREETEXT) {
            // The size is truncated to whole points; -1 marks types without a text size.
            return (int) ((FreeTextAnnotation) annotation).getTextSize();
        } else {
            return -1;
        }
    }

    /**
     * Sets line ends for line-related annotations(line or polyline).
     *
     * @param annotation Annotation to set line ends (should be line or polyline)
     * @param startLineEnd Type of line end on the start point
     * @param endLineEnd Type of line end on the end point
     *
     * @return True if annotation is line or polyline and line ends were set successfully, false otherwise.
     */
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static boolean setLineEnds2(@NonNull Annotation annotation, @NonNull LineEndType startLineEnd,
                                       @NonNull LineEndType endLineEnd) {
        // Only line and polyline carry line ends; polygons are closed and return false.
        switch (annotation.getType()) {
            case LINE:
                ((LineAnnotation) annotation).setLineEnds(startLineEnd, endLineEnd);
                return true;
            case POLYLINE:
                ((PolylineAnnotation) annotation).setLineEnds(startLineEnd, endLineEnd);
                return true;
            default:
                return false;
        }
    }

    /**
     * Retrieves the line end types of the given annotation.
     *
     * @return Line end types for line-related annotations, or null for other annotation types.
     */
    @Nullable
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static Pair<LineEndType, LineEndType> getLineEnds2(@NonNull Annotation annotation) {
        // This returns null, not a default pair, for types without line ends.
        switch (annotation.getType()) {
            case LINE:
                return ((LineAnnotation) annotation).getLineEnds();
            case POLYLINE:
                return ((PolylineAnnotation) annotation).getLineEnds();
        }
        return null;
    }

    /**
     * Returns true if the given annotation is a {@link StampAnnotation} and has no subject.
     *
     * @param annotation The annotation to use for determining.
     *
     * @return True if the annotation is a stamp with no subject, false otherwise.
     */
    public static boolean isStampWithoutSubject(@NonNull Annotation annotation) {
        // A stamp counts as lacking a subject only when the subject is null; an empty subject does
        // not count.
        return annotation.getType() == AnnotationType.STAMP &&
                annotation.getSubject() == null;
    }

    /**
     * Returns true if the given annotation is a resizable annotation.
     */
    public static boolean isResizableAnnotation(@NonNull Annotation annotation) {
        // Lines are excluded even when marked resizable, since they are edited by their endpoints
        // instead.
        return annotation.isResizable() && annotation.getType() != AnnotationType.LINE;
    }

    /**
     * @return True if the annotation is not a line.
     */
    public static boolean isNotLineAnnotation(@NonNull Annotation annotation) {
        return annotation.getType() != AnnotationType.LINE;
    }

    /**
     * @return A list of points associated with the given annotation or an empty list.
     */
    @NonNull
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static List<PointF> getAnnotationPoints(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case LINE:
                // A line always yields exactly two points, start then end.
                Pair<PointF, PointF> lineCoords = ((LineAnnotation) annotation).getPoints();
                return Arrays.asList(lineCoords.first, lineCoords.second);
            case POLYLINE:
                List<PointF> polyLineCoords = ((PolylineAnnotation) annotation).getPoints();
                // A null point list becomes an empty list. The returned list may be the
                // annotation's own list, so callers should not modify it.
                return polyLineCoords == null ? Collections.<PointF>emptyList() : polyLineCoords;
            case POLYGON:
                List<PointF> polygonCoords = ((PolygonAnnotation) annotation).getPoints();
                return polygonCoords == null ? Collections.<PointF>emptyList() : polygonCoords;
        }

        return Collections.emptyList();
    }

    /**
     * Sets a list of points in the given annotation.
     *
     * @param annotation An annotation to set the points in.
     * @param points A list of points to set for this annotation.
     *
     * @return True if the points have been set, false otherwise.
     */
    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    public static boolean setAnnotationPoints(@NonNull Annotation annotation, @NonNull List<PointF> points) {
        switch (annotation.getType()) {
            case LINE:
                // A line needs two points; extra points beyond the first two are ignored, and
                // fewer than two leave the line unchanged.
                if (points.size() < 2) {
                    return false;
                }
                ((LineAnnotation) annotation).setPoints(points.get(0), points.get(1));
                return true;
            // Polyline and polygon accept the list as given, with no size check.
            case POLYLINE:
                ((PolylineAnnotation) annotation).setPoints(points);
                return true;
            case POLYGON:
                ((PolygonAnnotation) annotation).setPoints(points);
                return true;
        }
        return false;
    }

    /**
     * @return True if the provided annotation is neither hidden nor marked as no-view.
     */
    public static boolean isVisible(@Nullable Annotation annotation) {
        // A null annotation counts as not visible, so these checks can be chained on possibly
        // missing annotations.
        return annotation != null && !annotation.hasFlag(AnnotationFlags.HIDDEN) && !annotation.hasFlag(AnnotationFlags.NOVIEW);
    }

    /**
     * @return True if the provided annotation is not locked and editable.
     */
    public static boolean isEditable(@Nullable Annotation annotation) {
        // Editability requires visibility, so hidden or no-view annotations are never editable
        // even when not read-only.
        return annotation != null && isVisible(annotation) && !annotation.hasFlag(AnnotationFlags.READONLY);
    }

    /**
     * @return True if the annotation is commentable.
     */
    public static boolean isCommentable(@NonNull Annotation annotation) {
        // Free text and notes are excluded because their contents are their own body. Other
        // annotations are commentable when editable, or when they already have contents, so
        // read-only comments stay viewable.
        return (annotation.getType() != AnnotationType.FREETEXT && annotation.getType() != AnnotationType.NOTE) &&
                (isEditable(annotation) || !TextUtils.isEmpty(annotation.getContents()));
    }

    /**
     * @param formElement A form element to check.
     * @return True if the provided form element is editable.
     */
    public static boolean isEditableFormElement(@Nullable FormElement formElement) {
        // A form element must be writable itself and its widget annotation must be editable; both
        // flags are checked.
        return formElement != null && !formElement.isReadOnly() &&
                isEditable(formElement.getAnnotation());
    }
}
