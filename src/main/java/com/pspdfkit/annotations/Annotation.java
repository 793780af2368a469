package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.AnnotationPropertyMap;
import com.pspdfkit.framework.AnnotationRenderer;
import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import io.reactivex.Single;

/**
 * An annotation of a PDF page. Its properties are kept in a property map under the keys below;
 * changes are recorded there and written to the engine's annotation when the annotation is saved
 * ({@link #prepareForSave()}) or added to a page.
 */
public abstract class Annotation {
    /**
     * Keys of the property map; each must stay distinct from the others.
     */
    static final int NAME = 2;
    static final int CONTENTS = 3;
    static final int SUBJECT = 4;
    static final int CREATOR = 5;
    static final int LOCALIZED_SUBJECT = 6;
    static final int CREATED_DATE = 7;
    static final int MODIFIED_DATE = 8;
    static final int BOUNDING_BOX = 9;
    static final int COLOR = 10;
    static final int FILL_COLOR = 11;
    static final int BORDER_WIDTH = 12;
    static final int BORDER_STYLE = 14;
    static final int BORDER_DASH_ARRAY = 15;
    static final int FLAGS = 16;
    static final int LINES = 100;
    static final int LINE_ENDS = 102;
    static final int POINTS = 103;
    static final int ICON_NAME = 1001;
    static final int TEXT_SIZE = 1002;
    static final int SUBTEXT = 4000;
    static final int RECTS = 5000;

    /** The smallest width and height an annotation is resized to, in PDF points. */
    private static final float MINIMUM_SIZE = 16f;

    /**
     * Every property lives here, including those of an annotation not yet on a page.
     */
    @NonNull final AnnotationPropertyMap properties = new AnnotationPropertyMap();
    /** The engine's annotation, while this one is on a page. */
    @Nullable NativeAnnotation nativeAnnotation;
    /**
     * Set together with nativeAnnotation while on a page; isAttached needs both.
     */
    @Nullable AnnotationProvider provider;
    /**
     * Fixed at construction; an annotation never changes page.
     */
    private final int pageIndex;

    /** A new annotation for the page, not yet added to it. */
    protected Annotation(@IntRange(from = 0) int pageIndex) {
        this.pageIndex = pageIndex;
        // A new annotation is dated now and flagged PRINT before any caller sets properties.
        properties.setDate(CREATED_DATE, new Date());
        properties.setProperty(FLAGS, EnumSet.of(AnnotationFlags.PRINT));
    }

    /** An annotation the engine holds, with the properties it gave. */
    protected Annotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        // The engine's properties are copied in, so later reads come from this map.
        properties.copyTo(this.properties);
        this.nativeAnnotation = nativeAnnotation;
        this.pageIndex = nativeAnnotation.getPageIndex();
    }

    @NonNull
    public abstract AnnotationType getType();

    public int getPageIndex() {
        return pageIndex;
    }

    /** The number of the annotation's object in the PDF file, or -1 when it is on no page. */
    public int getObjectNumber() {
        return nativeAnnotation == null ? -1 : nativeAnnotation.getObjectNumber();
    }

    /** Whether the annotation is on its page of a document. */
    public boolean isAttached() {
        return nativeAnnotation != null && provider != null;
    }

    @Nullable
    public NativeAnnotation getNativeAnnotation() {
        return nativeAnnotation;
    }

    /** The annotation's rect on its page in PDF coordinates (top above bottom); a copy. */
    @NonNull
    public RectF getBoundingBox() {
        RectF box = properties.getProperty(BOUNDING_BOX, RectF.class);
        // A copy, so changing the returned rect leaves the annotation unchanged; unset gives an
        // empty rect of zeros.
        return box == null ? new RectF() : new RectF(box);
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        // Stores a copy, so later changes to the caller's rect don't reach the annotation.
        properties.setProperty(BOUNDING_BOX, new RectF(boundingBox));
    }

    @NonNull
    public Size getMinimumSize() {
        return new Size(MINIMUM_SIZE, MINIMUM_SIZE);
    }

    public boolean isResizable() {
        return true;
    }

    /**
     * Moves and scales what the annotation draws (points, lines, rects) from its old bounding box
     * to the new one. Annotations that draw only within their box have nothing to move.
     */
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
    }

    /** The point moved and scaled from the old box to the new one. */
    @NonNull
    static PointF transform(@NonNull PointF point, @NonNull RectF newBox, @NonNull RectF oldBox) {
        // A zero-width or zero-height old box keeps scale 1 rather than divide by zero. In PDF
        // coordinates both heights are negative, so the ratio stays positive. Example: old box
        // left 0, top 50, right 100, bottom 0; new box left 10, top 120, right 210, bottom 20;
        // scales are 2 and 2, and point (50, 25) maps to (110, 70).
        float scaleX = oldBox.width() == 0 ? 1 : newBox.width() / oldBox.width();
        float scaleY = oldBox.height() == 0 ? 1 : newBox.height() / oldBox.height();
        return new PointF(newBox.left + (point.x - oldBox.left) * scaleX, newBox.top + (point.y - oldBox.top) * scaleY);
    }

    @NonNull
    static List<PointF> transform(@NonNull List<PointF> points, @NonNull RectF newBox, @NonNull RectF oldBox) {
        // Builds a new list; the input list and its points are left unchanged.
        List<PointF> moved = new ArrayList<>(points.size());
        for (PointF point : points) {
            moved.add(transform(point, newBox, oldBox));
        }
        return moved;
    }

    /** Renders the annotation's appearance over the whole bitmap, off the main thread. */
    @NonNull
    public Single<Bitmap> renderToBitmapAsync(@NonNull Bitmap bitmap) {
        // Reported through the Single, not thrown, so subscribers see it in onError.
        if (!isAttached()) {
            return Single.error(new IllegalStateException("The annotation is on no page and can't be rendered."));
        }
        return AnnotationRenderer.renderAnnotation(provider.document, nativeAnnotation, provider, bitmap);
    }

    /**
     * Writes the changed properties to the engine's annotation, so that the page shows them and a
     * save of the document keeps them.
     */
    public void prepareForSave() {
        // Written only when attached; listeners hear of it only when the write reports a change. A
        // detached annotation keeps its changes in the map until added to a page.
        if (isAttached() && properties.applyToAnnotation(provider, nativeAnnotation)) {
            provider.notifyAnnotationUpdated(this);
        }
    }

    /** Whether properties changed since the annotation was last written to the engine. */
    public boolean isModified() {
        return properties.hasChanges();
    }

    @Nullable
    public String getContents() {
        return properties.getString(CONTENTS);
    }

    public void setContents(@Nullable String contents) {
        properties.setProperty(CONTENTS, contents);
    }

    @Nullable
    public String getName() {
        return properties.getString(NAME);
    }

    public void setName(@Nullable String name) {
        properties.setProperty(NAME, name);
    }

    @Nullable
    public String getSubject() {
        return properties.getString(SUBJECT);
    }

    public void setSubject(@Nullable String subject) {
        properties.setProperty(SUBJECT, subject);
    }

    @Nullable
    public String getCreator() {
        return properties.getString(CREATOR);
    }

    public void setCreator(@Nullable String creator) {
        properties.setProperty(CREATOR, creator);
    }

    @Nullable
    public Date getCreatedDate() {
        return properties.getDate(CREATED_DATE);
    }

    @Nullable
    public Date getModifiedDate() {
        return properties.getDate(MODIFIED_DATE);
    }

    @ColorInt
    public int getColor() {
        // Unset colors read as transparent, so 0 means both unset and transparent.
        return properties.getIntegerOrDefault(COLOR, Color.TRANSPARENT);
    }

    public void setColor(@ColorInt int color) {
        properties.setProperty(COLOR, color);
    }

    @ColorInt
    public int getFillColor() {
        return properties.getIntegerOrDefault(FILL_COLOR, Color.TRANSPARENT);
    }

    public void setFillColor(@ColorInt int color) {
        properties.setProperty(FILL_COLOR, color);
    }

    public float getBorderWidth() {
        // Unset width reads as 1.
        return properties.getFloatOrDefault(BORDER_WIDTH, 1f);
    }

    public void setBorderWidth(float borderWidth) {
        properties.setProperty(BORDER_WIDTH, borderWidth);
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return properties.getPropertyOrDefault(BORDER_STYLE, BorderStyle.class, BorderStyle.SOLID);
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        properties.setProperty(BORDER_STYLE, borderStyle);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<Integer> getBorderDashArray() {
        List<Integer> dashArray = properties.getProperty(BORDER_DASH_ARRAY, List.class);
        // A copy; unset gives an immutable empty list.
        return dashArray == null ? Collections.<Integer>emptyList() : new ArrayList<>(dashArray);
    }

    public void setBorderDashArray(@Nullable List<Integer> dashArray) {
        // Null clears the dash array; otherwise a copy is stored.
        properties.setProperty(BORDER_DASH_ARRAY, dashArray == null ? null : new ArrayList<>(dashArray));
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public EnumSet<AnnotationFlags> getFlags() {
        EnumSet<AnnotationFlags> flags = properties.getProperty(FLAGS, EnumSet.class);
        // A copy, so changing the returned set leaves the annotation's flags unchanged.
        return flags == null ? EnumSet.noneOf(AnnotationFlags.class) : EnumSet.copyOf(flags);
    }

    public void setFlags(@NonNull EnumSet<AnnotationFlags> flags) {
        // Stores a copy, so later changes to the caller's set don't reach the annotation.
        properties.setProperty(FLAGS, EnumSet.copyOf(flags));
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        return getFlags().contains(flag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{page=" + pageIndex + ", objectNumber=" + getObjectNumber() + ", "
            + properties + '}';
    }
}
