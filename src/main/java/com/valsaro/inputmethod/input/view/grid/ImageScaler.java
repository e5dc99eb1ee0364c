package com.valsaro.inputmethod.input.view.grid;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 缩放相关的操作集合
 */
public final class ImageScaler {

    /**
     * 根据 {@code scaleType} {@code boundsWidth} {@code boundsHeight} 调整元素 {@code child} 的尺寸，
     * 将其适应范围 {@code boundsRect} <p>
     * 注意: 当 {@code scaleType} 是 {@link ScaleType#CENTER_CROP} {@code child} 的尺寸可能超过 {@code boundsRect} 指示
     * 的尺寸。其尺寸为: <pre>{@code Rect childRect = new Rect();
     * scaleRect(childRect, w, h, CENTER_CROP, boundsRect);
     * childRect.width(); // >= boundsRect.width()
     * childRect.height(); // >= boundsRect.height()}</pre>
     * 同样的，其他 {@link ScaleType} 操作的 {@code child} 的尺寸也可能超过指定的尺寸。
     *
     * @param childRect  接收要计算的尺寸
     * @param boundsRect 边界
     */
    public static void scaleRect(
            Rect childRect,
            int w,
            int h,
            ScaleType scaleType,
            Rect boundsRect
    ) {
        // A null scaleType matches no branch and leaves childRect unchanged. Scaled sizes are
        // truncated by the int casts.
        if (scaleType == ScaleType.FIT_XY) {
            childRect.set(boundsRect);
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            // No scaling here. A child larger than the bounds gets a negative offset and overflows
            // both sides equally.
            int left = boundsRect.left + (boundsRect.width() - w) / 2;
            int top = boundsRect.top + (boundsRect.height() - h) / 2;

            childRect.set(left, top, w + left, h + top);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Dividing by the smaller ratio makes one side fit exactly and the other overflow.
            // Example: 200x100 into 100x100 bounds at 0 gives ratios 2 and 1 and minScale 1, so
            // the child is 200x100 at left -50.
            float minScale = Math.min(1.0f * w / boundsRect.width(), 1.0f * h / boundsRect.height());
            w = (int) (w / minScale);
            h = (int) (h / minScale);

            int left = boundsRect.left + (boundsRect.width() - w) / 2;
            int top = boundsRect.top + (boundsRect.height() - h) / 2;

            childRect.set(left, top, w + left, h + top);
            int halfRight = childRect.width() / 2;
            int halfBottom = childRect.height() / 2;
            int offsetX = Math.max(-Math.abs(boundsRect.width() - w) / 2,
                    Math.min(halfRight - halfRight,
                            Math.abs(w - boundsRect.width())) / 2);
            int offsetY = Math.max(-Math.abs(boundsRect.height() - h) / 2,
                    Math.min(halfBottom - halfBottom,
                            Math.abs(h - boundsRect.height()) / 2));
            childRect.offset(offsetX, offsetY);
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            // w 或 h 超出边界时才按比例缩小
            float scale = 1.0f;
            // Shrinks only; a child already within the bounds keeps its size. Example: 300x100
            // into 100x100 gives scale 3, so the child is 100x33 at top 33.
            if (!(1.0f * w / boundsRect.width() <= 1.0f) || !(1.0f * h / boundsRect.height() <= 1.0f)) {
                float maxScale = Math.max(1.0f * w / boundsRect.width(), 1.0f * h / boundsRect.height());
                scale = maxScale;
            }
            w = (int) (w / scale);
            h = (int) (h / scale);

            final int left = boundsRect.left + (boundsRect.width() - w) / 2;
            final int top = boundsRect.top + (boundsRect.height() - h) / 2;

            childRect.set(left, top, left + w, top + h);
        } else if (scaleType == ScaleType.FIT_START) {
            // The larger ratio makes both sides fit, and this also enlarges small children: 50x25
            // into 100x100 becomes 100x50. The child is aligned to the top-left corner.
            float maxScale = Math.max(1.0f * w / boundsRect.width(), 1.0f * h / boundsRect.height());
            w = (int) (w / maxScale);
            h = (int) (h / maxScale);

            int left = boundsRect.left;
            int top = boundsRect.top;

            childRect.set(left, top, w + left, h + top);
        } else if (scaleType == ScaleType.FIT_END) {
            float maxScale = Math.max(1.0f * w / boundsRect.width(), 1.0f * h / boundsRect.height());
            w = (int) (w / maxScale);
            h = (int) (h / maxScale);

            int left = boundsRect.right - w;
            // Aligned to the bottom-right corner.
            int top = boundsRect.bottom - h;

            childRect.set(left, top, w + left, h + top);
        } else if (scaleType == ScaleType.FIT_CENTER) {
            float maxScale = Math.max(1.0f * w / boundsRect.width(), 1.0f * h / boundsRect.height());
            w = (int) (w / maxScale);
            h = (int) (h / maxScale);

            int left = boundsRect.left + (boundsRect.width() - w) / 2;
            int top = boundsRect.top + (boundsRect.height() - h) / 2;

            childRect.set(left, top, w + left, h + top);
        } else if (scaleType == ScaleType.MATRIX) {               // 直接按照 w，h 的尺寸来排放
            // No scaling. The child is anchored at the bounds' top-left corner.
            childRect.left = boundsRect.left;
            childRect.top = boundsRect.top;
            childRect.right = boundsRect.left + w;
            childRect.bottom = boundsRect.top + h;
        }
    }

    /**
     * 将 {@code drawable} 按照 {@code scaleType} 约束在 {@code boundsRect} 指定的范围内。
     * 其尺寸和位置保存在 {@code childRect} 中
     *
     * @param childRect  接收要计算的尺寸
     * @param drawable   要约束的 {@link Drawable}
     * @param boundsRect 边界
     * @see #scaleRect(Rect, int, int, ScaleType, Rect) 注意
     */
    public static void scaleDrawableRect(Rect childRect, Drawable drawable, ScaleType scaleType, Rect boundsRect) {
        // A null drawable leaves childRect untouched. A drawable without an intrinsic size reports
        // -1, and that value is passed on as is.
        if (drawable != null) {
            scaleRect(childRect, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), scaleType, boundsRect);
        }
    }
}
