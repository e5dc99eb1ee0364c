/*
 * Stacks several drawables over the same bounds and tints them in two groups. Each layer but the
 * last takes the state colour from setStates, while the last layer alone takes the colour filter
 * and is drawn on top. Alpha likewise reaches only the layers below the last. The intrinsic size
 * is the largest over all layers.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

/**
 * 层叠Drawable
 * <p>
 * 每层叠加一个Drawable
 */
public final class LayeredDrawable extends TintableDrawable {
    /**
     * 需要叠加的Drawable资源
     */
    private Drawable[] layers;
    /**
     * Width
     */
    private int intrinsicWidth;
    /**
     * Height
     */
    private int intrinsicHeight;
    /**
     * Tint Color
     */
    public int tintColor = 0x3FC263;

    /**
     * 构造一个LayeredDrawable
     *
     * @param drawables 需要叠加的Drawables
     * @param key       Key
     */
    public LayeredDrawable(Drawable[] drawables, String key) {
        super(key);
        if (drawables == null || drawables.length == 0) {
            // An empty array is rejected with the same NullPointerException as null.
            throw new NullPointerException("the drawables can not be null");
        } else {
            this.layers = drawables;
            // Starting at -1 leaves the size at -1 when every layer reports -1.
            this.intrinsicWidth = -1;
            this.intrinsicHeight = -1;

            Drawable[] drawableArr = this.layers;
            int length = drawableArr.length;
            for (int i = 0; i < length; i++) {
                Drawable layDrawable = drawableArr[i];
                this.intrinsicWidth = Math.max(this.intrinsicWidth, layDrawable.getIntrinsicWidth());
                this.intrinsicHeight = Math.max(this.intrinsicHeight, layDrawable.getIntrinsicHeight());
            }

        }
    }

    /**
     * setLevel
     *
     * @param level the value
     */
    @Override
    public final void setLevel(float level) {

    }

    /**
     * setStates
     *
     * @param sparseIntArray the value
     */
    @Override
    public final void setStates(SparseIntArray sparseIntArray) {
        // Only key 0 is read; when absent, nothing is tinted. Example: with three layers, state
        // colour c and tintColor t, layers 0 and 1 get c and layer 2 gets t; with tintColor left
        // at the marker, layer 2 gets c.
        int color = sparseIntArray.get(0, 0x3FC263);
        if (color != 0x3FC263) {
            ColorMatrixColorFilter colorMatrixColorFilter = tint(color);
            // the last layer is tinted through setColorFilter below
            for (int i = 0; i < this.layers.length - 1; i++) {
                this.layers[i].setColorFilter(colorMatrixColorFilter);
            }
            if (tintColor != 0x3FC263) {
                setColorFilter(tint(tintColor));
                return;
            }
            setColorFilter(tint(color));
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // The base class draws nothing; layers are drawn in array order, so later layers cover
        // earlier ones.
        super.draw(canvas);
        for (Drawable layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    protected final void onBoundsChange(Rect rect) {
        for (Drawable layer : layers) {
            layer.setBounds(rect);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        for (int index = 0; index < layers.length - 1; index++) {
            layers[index].setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        layers[layers.length - 1].setColorFilter(colorFilter);
    }
}
