/*
 * Draws the magnifier. A round bitmap from resources fixes the view's size. onDraw clips to a
 * circle inside it, fills the circle with the tint colour, draws a highlight rect and the text in
 * two colours, and then draws the bitmap on top. ComposingPopupView fills text, splitIndex, textX,
 * textY and the background rect before showing the view. All colours come from the
 * ComposingListener, which setMagnifierDrawCallback can replace.
 */
package com.valsaro.inputmethod.input.view.display.composing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingListener;
import com.valsaro.inputx.R;

public final class MagnifierView extends View {

    /**
     * The fields without modifiers are written directly by ComposingPopupView in this package.
     */
    String text;
    int splitIndex;
    int textX;
    int textY;

    private int width;
    private int height;
    Bitmap bitmap;
    private Paint bitmapPaint;
    private int radius;

    private Path clipPath;
    Rect background;
    ComposingListener listener;
    Paint textPaint;

    public MagnifierView(Context context, ComposingListener callback) {
        super(context);

        BitmapDrawable res = (BitmapDrawable) context.getResources().getDrawable(R.drawable.magnifier_round);

        this.width = res.getIntrinsicWidth();
        this.height = res.getIntrinsicHeight();

        this.bitmap = res.getBitmap();
        this.bitmapPaint = new Paint();

        this.radius= this.bitmap.getWidth() / 2;
        this.clipPath = new Path();
        // The centre uses half the bitmap width for both axes, and the radius is 2 pixels short of
        // it, so the fill stays inside the bitmap's edge.
        this.clipPath.addCircle(this.radius, this.radius, this.radius - 2, Path.Direction.CW);
        this.background = new Rect();
        this.listener = callback;
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
    }

    public final int getMagnifierViewHeight() {
        return this.height;
    }

    public final void setMagnifierDrawCallback(ComposingListener callback) {
        this.listener = callback;
    }

    public final int getMagnifierViewWidth() {
        return this.width;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until showMagnifier has set the text.
        if (this.text == null) {
            return;
        }
        canvas.save();
        canvas.clipPath(this.clipPath);
        canvas.drawColor(this.listener.getTintColor());
        this.textPaint.setColor(this.listener.getBorderColor());
        canvas.drawRect(this.background, this.textPaint);
        int offset = this.textX;
        // Characters before splitIndex use the selected colour and the rest follow in the normal
        // colour; text "abcd" with splitIndex 2 draws "ab" and then "cd" just after it.
        if (this.splitIndex > 0) {
            String prefix = this.text.substring(0, this.splitIndex);
            this.textPaint.setColor(this.listener.getSelectedColor());
            canvas.drawText(prefix, (float) offset, (float) this.textY, this.textPaint);
            offset += this.textPaint.measureText(prefix);
        }
        String suffix = this.text.substring(this.splitIndex, this.text.length());
        this.textPaint.setColor(this.listener.getNormalColor());
        canvas.drawText(suffix, (float) offset, (float) this.textY, this.textPaint);
        canvas.restore();
        // Drawn after restore, so the bitmap is not clipped by the circle.
        canvas.drawBitmap(this.bitmap, 0, 0, this.bitmapPaint);
    }

    /**
     * Ignores the measure specs and always takes the bitmap's intrinsic size.
     */
    protected final void onMeasure(int widthSpec, int heightSpec) {
        this.setMeasuredDimension(this.width, this.height);
    }

}
