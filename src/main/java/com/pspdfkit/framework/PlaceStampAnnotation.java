/*
 * Turns loaded stamp content into a StampAnnotation on one page, centered on a given point, for
 * use as an RxJava Function. The size starts from the placement settings' default box. With
 * keepAspectRatio on, that box is reshaped to the content's proportions. The size is then clamped
 * between the minimum and the page size, and the rectangle is moved to fit inside the page.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.Size;

import io.reactivex.functions.Function;

public final class PlaceStampAnnotation implements Function {
    final StampPlacementSettings settings;
    final PointF point;
    final int pageIndex;
    final PdfDocument document;

    public PlaceStampAnnotation(StampPlacementSettings stampPlacementSettings, PdfDocument pdfDocument, int pageIndex, PointF pointF) {
        this.settings = stampPlacementSettings;
        this.document = pdfDocument;
        this.pageIndex = pageIndex;
        this.point = pointF;
    }

    @Override
    public final Object apply(@NonNull Object o) throws Exception {
        StampContent stampContent = (StampContent) o;
        Size pageSize = this.document.getPageSize(this.pageIndex);
        int contentWidth = stampContent.width;
        int contentHeight = stampContent.height;
        float width = this.settings.defaultWidth;
        float height = this.settings.defaultHeight;
        if (this.settings.keepAspectRatio) {
            // Example with the 250 by 250 defaults and 500 by 100 content: the ratios 1 and 5
            // differ and the content is wider than the box. The scale is 250/500 = 0.5, so the
            // stamp becomes 250 by 50.
            if (!MathUtils.areRatiosEqual(width / height, ((float) contentWidth) / ((float) contentHeight))) {
                RectF bounds = new RectF(0.0f, 0.0f, width, height);
                RectF contentRect = new RectF(0.0f, 0.0f, (float) contentWidth, (float) contentHeight);
                // Content smaller than the box in both directions keeps its own size and is not
                // scaled up, so 100 by 40 content gives a 100 by 40 stamp.
                if (contentRect.width() < bounds.width() && contentRect.height() < bounds.height()) {
                    contentRect = new RectF(contentRect);
                } else {
                    // Scale the content to fit inside the default bounds and center it there.
                    float scale;
                    if (contentRect.width() / contentRect.height() >= bounds.width() / bounds.height()) {
                        scale = bounds.width() / contentRect.width();
                    } else {
                        scale = bounds.height() / contentRect.height();
                    }
                    float scaledWidth = contentRect.width() * scale;
                    float scaledHeight = contentRect.height() * scale;
                    float left = bounds.left + ((bounds.width() - scaledWidth) / 2.0f);
                    float top = bounds.top + ((bounds.height() - scaledHeight) / 2.0f);
                    contentRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
                }
                width = contentRect.width();
                height = contentRect.height();
            }
        }
        float clampedWidth = MathUtils.clamp(width, this.settings.minimumWidth, pageSize.width);
        float clampedHeight = MathUtils.clamp(height, this.settings.minimumHeight, pageSize.height);
        RectF stampRect = GraphicsUtils.centeredRect(this.point.x, this.point.y, clampedWidth, clampedHeight);
        // The page rectangle is given with its top at the page height and its bottom at zero.
        GraphicsUtils.fitInsideInverted(stampRect, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
        return new StampAnnotation(this.pageIndex, stampRect, stampContent.stamp);
    }

}
