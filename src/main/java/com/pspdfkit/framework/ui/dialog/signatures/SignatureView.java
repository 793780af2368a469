/*
 * Stores the signature and redraws it on change. onDraw fits the signature's size, plus one line
 * width of margin on each side, into the padded view, centres it, flips the y axis and strokes
 * each line through path(). The canvas view reuses path() with scale 1 and no offset for its pixel
 * strokes.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pspdfkit.signatures.Signature;
import com.pspdfkit.utils.Size;

import java.util.List;

/**
 * Shows a signature fitted and centred in the view (its y axis goes up, the view's down).
 */
public class SignatureView extends View {
    @Nullable private Signature signature;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setSignature(@Nullable Signature signature) {
        this.signature = signature;
        invalidate();
    }

    /** A path through the points, each scaled and then moved by (dx, dy). */
    @NonNull
    static Path path(@NonNull List<PointF> points, float scale, float dx, float dy) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).x * scale + dx;
            float y = points.get(i).y * scale + dy;
            // Also drawing a segment to the first point gives a one-point line something for the
            // round cap to draw as a dot.
            if (i == 0) {
                path.moveTo(x, y);
            }
            path.lineTo(x, y);
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signature == null || signature.getLines().isEmpty()) {
            return;
        }
        Size size = signature.getSize();
        float maxX = size.width;
        float maxY = size.height;
        float inset = signature.getLineWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // E.g. a 300x100 padded area and a 200x50 signature of line width 5 give min(300/210,
        // 100/60) ≈ 1.43.
        float scale = Math.min(width / (maxX + 2 * inset), height / (maxY + 2 * inset));
        paint.setColor(signature.getInkColor());
        // Only the points are scaled, not the canvas, so the ink width is scaled here to match.
        paint.setStrokeWidth(signature.getLineWidth() * scale);
        canvas.save();
        // Centred, and flipped so that the signature's y goes up.
        canvas.translate(getPaddingLeft() + (width - maxX * scale) / 2, getPaddingTop() + (height + maxY * scale) / 2);
        // With the numbers above the origin sits about 7 right of and 86 below the padded corner,
        // so signature y 0 to 50 lands on view y 86 to 14.
        canvas.scale(1f, -1f);
        for (List<PointF> line : signature.getLines()) {
            canvas.drawPath(path(line, scale, 0f, 0f), paint);
        }
        // Undoes the translate and flip, leaving the canvas as onDraw found it.
        canvas.restore();
    }
}
