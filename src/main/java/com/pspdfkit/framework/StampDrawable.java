/*
 * Renders a text stamp annotation into the drawable's bounds. The constructor rejects stamps
 * without a subject. It picks one of four styles from the lowercased subject and the presence of
 * subtext, and converts fixed dp sizes to pixels. Each time the bounds change to a non-empty size,
 * onBoundsChange rebuilds the fill and stroke paths and paints, and for text styles it also
 * rebuilds the label and subtext rectangles with text sizes fitted to them. draw only paints what
 * that step produced, so nothing appears before bounds are set. Intrinsic size is whatever
 * setIntrinsicSize last stored.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A drawable that can be used to render stamp annotations.
 */
public final class StampDrawable extends Drawable {

    /**
     * Chosen once in the constructor. Accepted and rejected draw a fixed icon shape; the other two
     * styles draw a banner or rounded shape with text.
     */
    @StampStyle
    private final int style;
    /**
     * Built in onBoundsChange. While it is null, draw skips the fill.
     */
    @Nullable
    private Path fillPath;
    @Nullable
    private Path strokePath;
    /** Canvas paint used to fill the shape. */
    private Paint fillPaint;
    /** Canvas paint used to draw the stroke. */
    private Paint strokePaint;
    /**
     * Label and subtext paints and rectangles are set only for the signature and other styles, and
     * the subtext ones only when the stamp has subtext.
     */
    private Paint labelPaint;
    private RectF labelRect;
    private Paint subtextPaint;
    private RectF subtextRect;
    /** Corner radius of the annotation in pixels. */
    private float cornerRadius;
    /** Stroke width of the annotation in pixels. */
    private float borderWidth;
    /** Horizontal padding of the label and subtext in pixels. */
    private float horizontalPadding;
    /** Vertical padding of the label in pixels. */
    private float verticalPadding;
    /** Vertical padding of the subtext in pixels. */
    private float subtextPadding;
    /** Max for the subtext height. */
    private float maxSubtextHeight;
    /**
     * Passed to the text-size fitting in onBoundsChange.
     */
    @NonNull
    private final DisplayMetrics displayMetrics;

    @NonNull
    private final StampAnnotation annotation;
    /**
     * Lowercased with Locale.US so that style matching does not depend on the device locale. The
     * field is read only while choosing the style; onBoundsChange uses a local of the same name.
     */
    @NonNull
    private final String subject;

    /**
     * -1 reports no intrinsic size until setIntrinsicSize is called.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    @StampStyle
    static final int STAMP_STYLE_ACCEPTED = 1;
    @StampStyle
    static final int STAMP_STYLE_REJECTED = 2;
    @StampStyle
    static final int STAMP_STYLE_SIGNATURE = 3;
    @StampStyle
    static final int STAMP_STYLE_OTHER = 4;

    /**
     * All available style for stamps annotations.
     */
    @IntDef({STAMP_STYLE_ACCEPTED, STAMP_STYLE_REJECTED, STAMP_STYLE_SIGNATURE, STAMP_STYLE_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    private @interface StampStyle {
    }

    /**
     * Predefined types that get the banner-shaped signature style.
     */
    private static final Set<PredefinedStampType> signatureStampTypes = new HashSet<>(Arrays.asList(
            PredefinedStampType.INITIAL_HERE,
            PredefinedStampType.SIGN_HERE,
            PredefinedStampType.WITNESS));

    /**
     * Shared by every instance. Bold italic is used for standard predefined stamps and bold for
     * all other stamps.
     */
    @NonNull
    private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    @NonNull
    private static final Typeface boldItalicTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    /**
     * Constructs a drawable that can be used to render the given stamp annotations.
     *
     * @param context The context to use for drawing.
     * @param stampAnnotation The stamp annotation we want to render.
     */
    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation stampAnnotation) {

        // A subject is required because it selects the style, and the line below lowercases it.
        if (stampAnnotation.getSubject() == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }
        this.annotation = stampAnnotation;
        subject = annotation.getSubject().toLowerCase(Locale.US);

        // Accepted and rejected get their icon style only without subtext. With subtext they fall
        // through to the signature or other style and are drawn as text.
        if (subject.equals("accepted") && annotation.getSubtext() == null) {
            style = STAMP_STYLE_ACCEPTED;
        } else if (subject.equals("rejected") && annotation.getSubtext() == null) {
            style = STAMP_STYLE_REJECTED;
        } else if (signatureStampTypes.contains(PredefinedStampType.fromSubject(subject))) {
            style = STAMP_STYLE_SIGNATURE;
        } else {
            style = STAMP_STYLE_OTHER;
        }

        // Sizes are fixed in dp and converted once, so they follow screen density rather than the
        // size of the bounds.
        cornerRadius = ViewUtils.dpToPxFloat(context,6.0f);
        borderWidth = ViewUtils.dpToPxFloat(context,1.0f);
        horizontalPadding = ViewUtils.dpToPxFloat(context,6.0f);
        verticalPadding = ViewUtils.dpToPxFloat(context,4.0f);
        subtextPadding = ViewUtils.dpToPxFloat(context,2.0f);
        displayMetrics = context.getResources().getDisplayMetrics();
        maxSubtextHeight = ViewUtils.dpToPxFloat(context,26.0f);
    }

    // #################################
    // ##### Drawable Overrides ########
    // #################################

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Empty or inverted bounds leave the previous paths, paints and rectangles untouched.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }

        // Accepted and rejected stamps use predefined shapes, all others get a dynamically generated shape.
        switch (style) {
            case STAMP_STYLE_ACCEPTED:
                // The predefined icon paths are scaled by setShape from a 100-unit box to the
                // bounds.
                setShape(StampColorUtils.createCheckmarkPath(), 0xFF35581A);
                break;
            case STAMP_STYLE_REJECTED:
                setShape(StampColorUtils.createCrossPath(), 0xFF7A000E);
                break;
            default:
                // Apply additional offset for signature.
                final boolean signatureStyle = style == STAMP_STYLE_SIGNATURE;

                final int annotationColor = StampColorUtils.getStampColor(annotation);
                // The background is the stamp color lightened by half, and the border uses the
                // stamp color itself.
                final int backgroundColor = ColorHelper.lighten(annotationColor, 0.5f);

                fillPaint = createFillPaint(backgroundColor);
                // strokePaint is a fill paint here because the stroke path is an outline shape
                // that gets filled, not a line that gets stroked.
                strokePaint = createFillPaint(annotationColor);

                final RectF rect = new RectF(getBounds());
                // Build annotation shape.
                if (signatureStyle) {
                    // This shape is for the signature style stamp annotation.
                    final float radiusX = cornerRadius;
                    final float radiusY = cornerRadius;
                    final float strokeWidth = borderWidth;

                    // Fill corners are a third of the border width rounder than the stroke's. With
                    // 6 dp corners and a 1 dp border, the fill radius is about 6.33 dp.
                    fillPath = StampColorUtils.createBannerPath(rect, radiusX + (strokeWidth / 3), radiusY + (strokeWidth / 3),0.0f);
                    strokePath = StampColorUtils.createBannerPath(rect, radiusX, radiusY, strokeWidth);
                } else {
                    // This shape is for the standard stamp annotation styles.
                    final float radiusX = cornerRadius;
                    final float radiusY = cornerRadius;
                    final float strokeWidth = borderWidth;

                    fillPath = new Path();
                    // Same fill radius rule as the banner case.
                    fillPath.addRoundRect(rect, radiusX + (strokeWidth / 3), radiusY + (strokeWidth / 3), Path.Direction.CW);
                    fillPath.setFillType(Path.FillType.EVEN_ODD);
                    strokePath = new Path();
                    strokePath.addRoundRect(rect, radiusX, radiusY, Path.Direction.CW);
                    strokePath.setFillType(Path.FillType.EVEN_ODD);

                    // This adds an inner rectangle to create a hole in the stroke path.
                    RectF inner = new RectF(rect);
                    inner.inset(strokeWidth, strokeWidth);

                    // The inner rectangle is added only when the border leaves room. If the bounds
                    // are no wider or taller than two borders, the stroke path stays a solid
                    // rounded rectangle.
                    if (inner.width() > 0 && inner.height() > 0) {
                        // Under EVEN_ODD filling this inner shape cuts a hole, so filling the path
                        // leaves a band strokeWidth wide. The inner radius shrinks by the same
                        // amount so that the edges stay parallel.
                        strokePath.addRoundRect(inner, radiusX - strokeWidth, radiusY - strokeWidth, Path.Direction.CW);
                    }
                }

                // Create an RectF that decides the text position.
                rect.inset(borderWidth / 2, borderWidth / 2);

                // Create rectangle for subject and subtext.
                final int textColor = StampColorUtils.getStampColor(annotation);
                // Display text from StampColorUtils, which shadows the lowercased field.
                final String subject = StampColorUtils.getStampSubject(annotation);
                final String subtext = annotation.getSubtext();

                labelRect = new RectF(rect);
                if (signatureStyle) {
                    // Signature stamps keep the left fifth of the rectangle clear of text. For
                    // example, a 125 px wide rectangle starts its label 25 px in.
                    labelRect.left += rect.width() / 5.0f;
                }
                subtextRect = new RectF(rect);
                if (signatureStyle) {
                    subtextRect.left += rect.width() / 5.0f;
                }

                if (subtext != null) {
                    // The subtext takes the lower part of the bounds, at most half of it and at most maxSubtextHeight.
                    float subtextHeight = Math.min(rect.height() / 2, maxSubtextHeight);

                    // Example: a 40 px tall rectangle with a 26 px cap gives a subtextHeight of
                    // 20, so the label area keeps the top 20 px and the subtext takes the bottom
                    // 20 px.
                    labelRect.bottom -= subtextHeight;
                    subtextRect.top = subtextRect.bottom - subtextHeight;
                    subtextRect.inset(horizontalPadding, subtextPadding);

                    subtextPaint = createTextPaint(textColor, false);
                    // The subtext size is fitted to the full padded width and to three quarters of
                    // the padded height.
                    float subtextTextSize = StampColorUtils.fitTextSize(subtext, subtextPaint, subtextRect.width(), subtextRect.height() * 0.75f,  displayMetrics);
                    subtextPaint.setTextSize(subtextTextSize);

                    // draw later uses subtextRect's left edge and bottom as the text origin and
                    // baseline, so this adjustment decides where the subtext sits.
                    StampColorUtils.insetByTextBounds(subtext, subtextRect, subtextPaint);
                }

                // rect has too much vertical padding, make it thinner
                labelRect.inset(horizontalPadding, verticalPadding);

                final PredefinedStampType predefinedStampType = PredefinedStampType.fromSubject(annotation.getSubject());
                // The boolean chooses bold italic for standard predefined types.
                labelPaint = createTextPaint(textColor, predefinedStampType != null && predefinedStampType.isStandard());
                // The label size is fitted to two thirds of the label rectangle's height.
                float labelTextSize = StampColorUtils.fitTextSize(subject, labelPaint, labelRect.width(), labelRect.height() * (2.0f / 3.0f), displayMetrics);
                labelPaint.setTextSize(labelTextSize);

                if (subtext != null) {
                    // The size has already been fitted to the earlier rectangle. Only the label's
                    // bottom moves here, to sit verticalPadding above the subtext's adjusted top.
                    labelRect.bottom = subtextRect.top - verticalPadding;
                }

                StampColorUtils.insetByTextBounds(subject, labelRect, labelPaint);
        }

        // Trigger repaint.
        invalidateSelf();
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Draw fill path first.
        if (fillPath != null && fillPaint != null) {
            // The fill is drawn first so the border paints over its edge.
            canvas.drawPath(fillPath, fillPaint);
        }

        // Draw stroke path.
        if (strokePath != null && strokePaint != null) {
            canvas.drawPath(strokePath, strokePaint);
        }

        // Draw the label text.
        if (labelPaint != null && labelRect != null) {
            // The subject is fetched again on each draw, and labelRect's left edge and bottom
            // serve as origin and baseline.
            canvas.drawText(StampColorUtils.getStampSubject(annotation), labelRect.left , labelRect.bottom, labelPaint);
        }

        if (subtextPaint != null && subtextRect != null) {
            // subtextPaint exists only if the stamp had subtext at the last bounds change; the
            // subtext itself is re-read here on each draw.
            if (annotation.getSubtext() != null) {
                canvas.drawText(annotation.getSubtext(), subtextRect.left, subtextRect.bottom, subtextPaint);
            }
        }
    }

    private void setShape(@NonNull Path shapeToLoad, @ColorInt int color) {
        fillPath = shapeToLoad;
        // Fill and stroke share one Path object, so the transform applied to fillPath below also
        // reshapes strokePath.
        strokePath = shapeToLoad;

        final int width = getBounds().width();
        final int height = getBounds().height();
        // The icon shapes are defined in a 0 to 100 box. For example, 200 x 50 bounds give scaleX
        // 2 and scaleY 0.5.
        final float scaleX = ((float) width) / 100.0f;
        final float scaleY = ((float) height) / 100.0f;
        // The stroke width uses the larger scale: 2 x 2 = 4 px in that example.
        final float uniformScale = Math.max(scaleX, scaleY); // Used for stroke width.

        final Matrix matrix = new Matrix();

        // Flip on Y axis first.
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(0, height);
        fillPath.transform(matrix);

        // The fill is the color lightened by 0.35, and the outline uses the color as given.
        final int fillColor = ColorHelper.lighten(color, 0.35f);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f * uniformScale);
        strokePaint.setColor(color);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
    }

    @NonNull
    private static Paint createFillPaint(@ColorInt int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @NonNull
    private static Paint createTextPaint(@ColorInt int color, boolean usesBoldCustomColorOpenSansFont) {
        Paint paint = new Paint();
        // No text size is set here; onBoundsChange fits it.
        paint.setTypeface(usesBoldCustomColorOpenSansFont ? boldItalicTypeface : boldTypeface);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    public final void setIntrinsicSize(int width, int height) {
        // This only stores the values; the bounds and paths are unaffected.
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public final int getOpacity() {
        // Translucent is reported whatever the content of the stamp.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }
}
