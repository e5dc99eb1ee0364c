/*
 * Draws a source bitmap stretched to the drawable's bounds, rebuilding a BitmapDrawable on each
 * bounds change. The constructor fixes the source and an inset region clamped into it.
 * onBoundsChange makes a scaled copy with BitmapUtils, frees the previous copy and reapplies the
 * alpha and colour filter kept by setAlpha and setColorFilter, so both may be set before bounds
 * exist.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseIntArray;

import com.valsaro.common.util.config.BitmapUtils;

public final class BitmapScaleDrawable extends TintableDrawable {
    private Context context;
    private Bitmap bitmap;
    private Rect region;
    private BitmapDrawable bitmapDrawable;
    private ColorFilter colorFilter;
    private int alpha;

    /**
     * 构造BitmapScaleDrawable
     *
     * @param context Context
     * @param bitmap  Bitmap
     * @param region  Rect
     * @param key     Key
     */
    public BitmapScaleDrawable(Context context, Bitmap bitmap, Rect region, String key) {
        super(key);
        this.context = context;
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A null region means the whole bitmap; otherwise the caller's Rect is clamped in place,
        // e.g. (-5, 0, 120, 50) on a 100×40 bitmap becomes (0, 0, 100, 40).
        if (region == null) {
            region = new Rect(0, 0, width, height);
        } else {
            region.left = region.left < 0 ? 0 : region.left;
            region.top = region.top < 0 ? 0 : region.top;
            region.right = region.right > width ? width : region.right;
            region.bottom = region.bottom > height ? height : region.bottom;
        }
        this.region = region;
        // -1 marks an alpha never set, so onBoundsChange leaves the new drawable's default alpha.
        this.alpha = -1;
        this.colorFilter = null;
    }


    @Override
    public final void setLevel(float v) {

    }

    @Override
    public final void setStates(SparseIntArray sparseIntArray) {

    }

    @Override
    public final void draw(Canvas canvas) {
        // Draws nothing until the first bounds change has built a drawable.
        if (bitmapDrawable != null) {
            bitmapDrawable.draw(canvas);
        }
    }

    @Override
    public final int getOpacity() {
        if (bitmapDrawable != null) {
            return bitmapDrawable.getOpacity();
        }
        // 0 is PixelFormat.UNKNOWN, reported before any bounds.
        return 0;
    }

    @Override
    protected final void onBoundsChange(Rect rect) {
        Bitmap bitmap = bitmapDrawable == null ? null : BitmapUtils.getBitmapFromDrawable(bitmapDrawable);
        int width = rect.width();
        int height = rect.height();
        // When BitmapUtils.computeScale reports more than 8, the source bitmap is used unscaled.
        Bitmap resizeBitmap = BitmapUtils.computeScale(this.bitmap.getWidth(), this.bitmap.getHeight(), width, height) <= 8.0f ?
                BitmapUtils.scaleWithInsets(this.bitmap, width, height, region) :
                this.bitmap;

        // recycle the previously scaled copy, never the source bitmap
        if (bitmap != null) {
            if (bitmap != this.bitmap) {
                bitmap.recycle();
            }
        }
        this.bitmapDrawable = BitmapUtils.toBitmapDrawable(context, resizeBitmap);
        this.bitmapDrawable.setBounds(rect);
        if (this.alpha >= 0) {
            this.bitmapDrawable.setAlpha(this.alpha);
        }
        this.bitmapDrawable.setColorFilter(this.colorFilter);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        if (bitmapDrawable != null) {
            bitmapDrawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (bitmapDrawable != null) {
            bitmapDrawable.setColorFilter(colorFilter);
        }
    }
}
