/*
 * Draws an image span vertically centered on the font's ascent-to-descent band instead of using
 * ImageSpan's default alignment.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 可居中的Image Span
 */
public final class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text,
                           int start, int end, float x,
                           int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The midpoint of ascent and descent in canvas y, minus half the drawable's height: with y
        // 100, ascent -30, descent 10 and bounds bottom 20, this gives 90 - 10 = 80.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom
                / 2;
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
