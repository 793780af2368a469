/*
 * Animates a zoom on a DocumentView through a PageScrollerBase. A start method stores pivot, start
 * and target scale, applies the start scale and posts a frame callback on the view's animation
 * timeline. Each advance interpolates linearly toward the target and reposts itself after 8 ms
 * until the duration has passed, then applies the target with setZoom. startZoomToRect first
 * derives a target scale and pivot so that a selected rectangle fills the visible one.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.animation.AnimationUtils;

import com.pspdfkit.framework.views.document.DocumentView;

public final class PageAnimator {
    private DocumentView   documentView;
    private PageScrollerBase zoomHelper;

    // The actual animation state.
    private boolean running = false;
    private float startScale;
    private float pivotX, pivotY;
    private float targetScale;
    /**
     * Scale already applied to the view; advance passes ratios against it, because
     * animateZoomAtPoint takes a factor relative to the current zoom.
     */
    private float currentScale;
    private long  durationMs;
    private long  startTimeMs;
    private long  currentTimeMs;
    /**
     * One runnable is reused for all frames of an animation; advance reposts the same instance.
     */
    private Runnable frameCallback;

    // Initialize the zoom animator for the given view.
    public PageAnimator(DocumentView documentView, PageScrollerBase zoomHelper) {
        this.documentView = documentView;
        this.zoomHelper = zoomHelper;
    }

    // Start a new zoom animation around the given pivot.
    public final void startZoom(float pivotX, float pivotY, float startScale, float targetScale) {
        this.running = false;

        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.currentScale = startScale;
        this.startScale = startScale;
        this.targetScale = targetScale;
        this.durationMs = 200;

        // On the first frame dt is 0, so the ratio applied is 1.
        zoomHelper.zoomAtPoint(this.currentScale, this.pivotX, this.pivotY);
        this.currentTimeMs = this.startTimeMs = AnimationUtils.currentAnimationTimeMillis();
        this.running = true;

        if (durationMs > 0) {
            frameCallback = new Runnable() {
                @Override
                public void run() { advance(); }
            };
            ViewCompat.postOnAnimationDelayed(documentView, frameCallback, 8);
        } else {
            advance();
        }
    }

    public final void startZoomToRect(@NonNull RectF visibleRect, @NonNull RectF selectedRect, float zoom, long durationMsParam) {
        this.running = false;

        // Example: visible 1000x800, selected 250x400 and zoom 1 give min(4, 2) = 2, then clamped
        // to the scroller's zoom limits.
        this.targetScale = MathUtils.clamp(
                Math.min(visibleRect.width() / selectedRect.width(), visibleRect.height() / selectedRect.height()) * zoom,
                this.zoomHelper.getMinZoom(), this.zoomHelper.getMaxZoom());
        final float relativeScale = this.targetScale / zoom;

        // The selected rectangle, which belongs to the caller, is grown to the visible aspect at
        // the new scale. In the example widthDiff is (1000/2 - 250)/2 = 125 and heightDiff is 0,
        // giving 500x400.
        final float widthDiff = (visibleRect.width() / relativeScale - selectedRect.width()) / 2;
        final float heightDiff = (visibleRect.height() / relativeScale - selectedRect.height()) / 2;
        selectedRect.left -= widthDiff;
        selectedRect.right += widthDiff;
        selectedRect.top -= heightDiff;
        selectedRect.bottom += heightDiff;

        this.pivotX = computePivot((int) selectedRect.left, (int)selectedRect.right,
                (int)visibleRect.left, (int)visibleRect.right);
        this.pivotY = computePivot((int) selectedRect.top, (int)selectedRect.bottom,
                (int)visibleRect.top, (int)visibleRect.bottom);

        this.currentScale = zoom;
        this.startScale = zoom;
        this.durationMs = durationMsParam;

        // When the scale barely changes, the view only scrolls to the centre of the grown
        // rectangle, and nothing is posted.
        if (Math.abs(zoom - this.targetScale) < 0.0001f) {
            // never set framecallback
            zoomHelper.jumpTo((int)((selectedRect.left + selectedRect.right) / 2), (int)((selectedRect.top + selectedRect.bottom) / 2), (int)durationMsParam);
            this.running = false;
            return;
        }

        zoomHelper.zoomAtPoint(this.currentScale, this.pivotX, this.pivotY);
        this.currentTimeMs = this.startTimeMs = AnimationUtils.currentAnimationTimeMillis();
        this.running = true;

        if (durationMs > 0) {
            frameCallback = new Runnable() {
                @Override
                public void run() { advance(); }
            };
            ViewCompat.postOnAnimationDelayed(documentView, frameCallback, 8);
        } else {
            advance();
        }
    }

    // Advance the zoom animation to the next frame.
    final void advance() {
        if (!running) return;

        // dt uses the time stored at the end of the previous frame; with no duration it is 1 and
        // the target is applied at once.
        float dt = (durationMs > 0) ? ((float)(currentTimeMs - startTimeMs)) / (float) durationMs : 1.0f;
        if (dt < 1.0f) {
            final float alpha = startScale + (dt * (targetScale - startScale));
            zoomHelper.animateZoomAtPoint(alpha / currentScale, pivotX, pivotY);
            currentScale = alpha;
            currentTimeMs = AnimationUtils.currentAnimationTimeMillis();
            ViewCompat.postOnAnimationDelayed(documentView, frameCallback, 8);
        } else {
            // Applies the remaining ratio, then sets the zoom to the exact target, so rounding
            // from the steps does not stay.
            zoomHelper.animateZoomAtPoint(targetScale / currentScale, pivotX, pivotY);
            zoomHelper.setZoom(targetScale);
            running = false;
        }
    }

    // Determines whether the zoom animation is finished.
    public final boolean isFinished() {
        return !running;
    }

    // Returns the pivot around which scaling maps the marked range onto the edge range.
    public static int computePivot(int mark0, int mark1, int edge0, int edge1) {
        int denom = mark1 + edge0 - mark0 - edge1;
        return denom != 0 ? (mark1 * edge0 - mark0 * edge1) / denom : (mark0 + mark1) / 2;
    }
}
