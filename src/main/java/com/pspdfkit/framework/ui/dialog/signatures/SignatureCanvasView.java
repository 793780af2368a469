package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas a signature is drawn on with a finger. Strokes are kept in view pixels; the canvas is
 * 200 signature units high, so {@link #scale} pixels make one unit.
 */
public class SignatureCanvasView extends View {

    /** Hears whether there is a drawing to accept. */
    public interface Listener {
        /** The first stroke was begun. */
        void showAcceptButton();

        /** The drawing was cleared. */
        void hideAcceptButton();

        /** The canvas was laid out again with its drawing. */
        void resetAcceptButton();
    }

    /** One stroke of the finger: its points, in view pixels. */
    public static final class Stroke {
        @NonNull private final List<PointF> points = new ArrayList<>();

        @NonNull
        public static List<PointF> getPoints(@NonNull Stroke stroke) {
            return stroke.points;
        }
    }

    /** The canvas is this many signature units high. */
    private static final float HEIGHT_UNITS = 200f;
    /** The width of the ink, in signature units. */
    private static final float LINE_WIDTH_UNITS = 4f;

    /**
     * Points are in view pixels at the current scale. onSizeChanged rescales them when the size
     * changes.
     */
    @NonNull public List<Stroke> strokes = new ArrayList<>();
    /** View pixels per signature unit. */
    public float scale = 1f;
    @ColorInt public int inkColor = Color.BLACK;
    @Nullable private Listener listener;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureCanvasView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureCanvasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(@ColorInt int inkColor) {
        this.inkColor = inkColor;
        invalidate();
    }

    /** Removes the drawing. */
    public void clear() {
        strokes.clear();
        invalidate();
        if (listener != null) {
            listener.hideAcceptButton();
        }
    }

    /** New strokes with every point multiplied by the factor. */
    @NonNull
    public static List<Stroke> scaleStrokes(@NonNull List<Stroke> strokes, float factor) {
        List<Stroke> scaled = new ArrayList<>(strokes.size());
        for (Stroke stroke : strokes) {
            Stroke copy = new Stroke();
            for (PointF point : stroke.points) {
                copy.points.add(new PointF(point.x * factor, point.y * factor));
            }
            scaled.add(copy);
        }
        return scaled;
    }

    /** The drawing keeps its place and size relative to the canvas when the canvas is resized. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A height of zero would make scale 0. The next resize would then divide by it.
        if (height <= 0) {
            return;
        }
        // For example, 400 px high gives scale 2. Resizing to 300 px gives 1.5, so every point is
        // multiplied by 1.5 / 2 = 0.75.
        float newScale = height / HEIGHT_UNITS;
        strokes = scaleStrokes(strokes, newScale / scale);
        scale = newScale;
        if (listener != null) {
            // After a resize the listener hears again whether there is anything to accept.
            if (strokes.isEmpty()) {
                listener.hideAcceptButton();
            } else {
                listener.resetAcceptButton();
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch down starts a new stroke. Only the first stroke shows the accept
                // button.
                strokes.add(new Stroke());
                if (strokes.size() == 1 && listener != null) {
                    listener.showAcceptButton();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up with no stroke yet, for example after clear() mid-gesture, is
                // refused.
                if (strokes.isEmpty()) {
                    return false;
                }
                break;
            default:
                return false;
        }
        List<PointF> points = strokes.get(strokes.size() - 1).points;
        // The batched points since the last event come first, in order, so fast strokes keep their
        // shape.
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        points.add(new PointF(event.getX(), event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(inkColor);
        // 4 units wide: at scale 2 that is 8 px.
        paint.setStrokeWidth(LINE_WIDTH_UNITS * scale);
        for (Stroke stroke : strokes) {
            // Strokes are already in view pixels, so no scale or offset is applied.
            canvas.drawPath(SignatureView.path(stroke.points, 1f, 0f, 0f), paint);
        }
    }
}
