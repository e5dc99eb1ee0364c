/*
 * Replacement span that draws its text inside an optional filled rounded rectangle and an optional
 * rounded outline. getSize measures the text, fills backgroundRect and returns the span width.
 * draw then uses that rectangle, so it relies on getSize having run first for the same text.
 * padding shrinks the text size by its top and bottom values and adds horizontal space, and margin
 * widens the box around the text.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 支持圆角标签的文本span
 */
public final class RoundRectTextSpan extends BoundsDrawableSpan {
    /**
     * 用于接收样式的辅助类
     */
    public final static class Style {
        /**
         * 设置背景的边距。
         */
        Rect backgroundPadding;
        /**
         * 设置文字的边距。
         */
        Rect textPadding;
        /**
         * 字体颜色。默认0。
         */
        int textColor = 0;
        /**
         * 是否有背景色。默认未设置。
         */
        boolean hasBackground;
        /**
         * 背景色。默认白色
         */
        int backgroundColor = 0xffffff;
        /**
         * 是否要设置描边
         */
        boolean hasStroke;
        /**
         * 描边线颜色
         */
        int strokeColor = 0xff9900;
        /**
         * 描边线粗细
         */
        float strokeWidth = 1.5f;
        /**
         * 背景角半径，单位像素，默认0
         */
        float cornerRadius = 0f;
    }

    /**
     * hasBackground turns on the fill, overridesTextColor swaps in textColor for this span only,
     * and any strokeWidth above zero draws the outline.
     */
    boolean hasBackground;
    int backgroundColor;
    boolean overridesTextColor;
    int textColor;
    float strokeWidth;
    float cornerRadius;
    int strokeColor;
    /**
     * 记录背景的Rect
     */
    private final Rect backgroundRect = new Rect();
    private final Paint fillPaint;
    private final RectF roundRect = new RectF();
    final Rect textPadding = new Rect();

    RoundRectTextSpan() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public final Drawable getDrawable() {
        // Returns no drawable, since both getSize and draw are overridden here and do not call
        // this.
        return null;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text,
                           int start, int end, float x,
                           int top, int y, int bottom, Paint paint) {
        canvas.save();
        // Moves the origin to the span's left edge on the baseline, so all later y values are
        // relative to the baseline.
        canvas.translate(x, y);

        // 根据padding属性，调整文字大小
        float textSize = paint.getTextSize();
        float baseY = 0;
        baseY += paint.getFontMetrics().top; // 补充top的间距修正
        if (padding.top != 0 || padding.bottom != 0) {
            float newTextSize = textSize - padding.top - padding.bottom;
            paint.setTextSize(newTextSize);
        }

        /* Handle text color */
        int previousColor = 0;
        if (overridesTextColor) {
            previousColor = paint.getColor();
            paint.setColor(textColor);
        }

        baseY += padding.top;
        // baseY is the full-size font's top plus padding.top minus the shrunk font's top. Tops of
        // -40 and -32 with padding.top 4 give -4, which lifts the smaller text 4px above the
        // line's baseline.
        baseY -= paint.getFontMetrics().top;

        // 画背景的部分，绘制圆角矩形
        if (hasBackground) {
            fillPaint.setColor(backgroundColor);
            roundRect.set(backgroundRect);
            // The fill spans the whole line height, from top to bottom relative to the baseline,
            // rather than backgroundRect's own vertical extent.
            roundRect.top = top - y;
            roundRect.bottom = bottom - y;
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, fillPaint);
        }

        // 如果要有描边线的，先画描边线
        if (strokeWidth > 0) {
            // Draw stroke
            Paint.Style originStyle = paint.getStyle();
            // The shared paint's style, color, flags and stroke width are saved here and restored
            // after the outline, because the same paint then draws the text.
            int originColor = paint.getColor();
            int originFlags = paint.getFlags();
            float originStrokeWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);

            roundRect.set(backgroundRect);
            roundRect.top = top - y;
            roundRect.bottom = bottom - y;
            float oldRoundRectBottom = roundRect.bottom;
            float strokeDeltaY = strokeWidth / 2;
            // Insetting the sides and top by half the stroke width keeps the line within the box
            // edges.
            roundRect.left += strokeDeltaY;
            roundRect.top += strokeDeltaY;
            roundRect.right -= strokeDeltaY;
            // 描边框的高度取字体ascent到descent的高度
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The outline's height is the ascent-to-descent span at the current, possibly shrunk,
            // text size, not the line height.
            roundRect.bottom = roundRect.top + (fontMetrics.descent - fontMetrics.ascent) - strokeDeltaY;
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
            paint.setStyle(originStyle);
            paint.setColor(originColor);
            paint.setFlags(originFlags);
            paint.setStrokeWidth(originStrokeWidth);

            roundRect.bottom = oldRoundRectBottom;
        }

        // 画文字部分
        canvas.drawText(text.toString().subSequence(start, end).toString(),
                backgroundRect.left + margin.left + textPadding.left, baseY + textPadding.top, paint);

        /* Restore previous text color if needed */
        if (overridesTextColor) {
            paint.setColor(previousColor);
        }
        if (padding.top != 0 || padding.bottom != 0) {
            paint.setTextSize(textSize);
        }

        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 整个矩形的高度为文字的高度
        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
        // The height uses the full-size font's top and bottom, and padding.top and padding.bottom
        // are then cut from it.
        final int totalHeight = -pfm.top + pfm.bottom;

        // 文字大小改变
        float textSize = paint.getTextSize();
        if (padding.top != 0 || padding.bottom != 0) {
            float newTextSize = textSize - padding.top - padding.bottom;
            paint.setTextSize(newTextSize);
        }
        // The width is measured at the shrunk size: text 40px wide with margins of 4 and 4 gives
        // 48.
        final int rectWidth = (int) paint.measureText(text, start, end) + margin.left + margin.right; // margin.left + margin.right参与测量矩形宽度
        if (padding.top != 0 || padding.bottom != 0) {
            paint.setTextSize(textSize);
        }

        // With padding left 2 and right 2, the rectangle runs from 2 to 50 and the span reports a
        // width of 52.
        backgroundRect.set(0, 0 + padding.top, rectWidth, totalHeight - padding.bottom);
        backgroundRect.offset(padding.left, 0);

        // 整个大矩形的宽度 = 字宽 + 背景padding
        return rectWidth + (padding.left + padding.right);
    }

}
