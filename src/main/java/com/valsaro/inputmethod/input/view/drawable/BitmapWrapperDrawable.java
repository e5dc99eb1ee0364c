/*
 * Wraps a bitmap drawable and reports an intrinsic size that setLevel scales from the bitmap's
 * pixel size. On each draw it fits the bitmap into the bounds through ImageScaler using the scale
 * type. A color at key 0 of the states array becomes a tint filter on the bitmap.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;

public final class BitmapWrapperDrawable extends TintableDrawable {

    /**
     * Start at the bitmap's pixel size and are replaced by the scaled size on each setLevel call;
     * the intrinsic getters return these values.
     */
    private int width;
    private int height;
    public BitmapDrawable bitmap;

    public BitmapWrapperDrawable(final BitmapDrawable bitmap, final String type) {
        super(type);
        this.bitmap = bitmap;

        width = this.bitmap.getBitmap().getWidth();
        height = this.bitmap.getBitmap().getHeight();
    }

    @Override
    public final void setLevel(final float scaleFactor) {
        // Scales from the bitmap's own size each time, so factors do not compound: 48x32 at 1.5
        // gives 72x48, and fractions are truncated.
        width = (int) (bitmap.getBitmap().getWidth() * scaleFactor);
        height = (int) (bitmap.getBitmap().getHeight() * scaleFactor);
    }

    @Override
    public final void setStates(SparseIntArray states) {
        // 4178531 marks a state without a color
        int color = states.get(0, 4178531);
        if (color != 4178531) {
            this.setColorFilter(tint(color));
        }
    }

    /***
     * Drawable methods
     *****/

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // Grid.tmpRect is a shared scratch rect that is overwritten here and read at once as the
        // bitmap's destination.
        ImageScaler.scaleDrawableRect(Grid.tmpRect, this, this.scaleType, this.getBounds());
        bitmap.setBounds(Grid.tmpRect);
        // Enables bitmap filtering so the scaled bitmap is smoothed rather than sampled pixel by
        // pixel.
        bitmap.setFilterBitmap(true);
        bitmap.draw(canvas);
    }

    @Override
    public final int getIntrinsicHeight() {
        return height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return width;
    }

    @Override
    public final int getOpacity() {
        return bitmap.getOpacity();
    }

    @Override
    public final void setAlpha(int alpha) {
        bitmap.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        bitmap.setColorFilter(cf);
    }
}
