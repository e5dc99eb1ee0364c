/*
 * Base for drawables that take a float level, a SparseIntArray of state colours and a scale type
 * on top of the Android Drawable API. tint builds the colour filter subclasses apply: a colour
 * matrix that replaces each pixel's red, green and blue with the given colour while keeping its
 * alpha. draw is empty here, so a subclass that does not override it draws nothing.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.widget.ImageView;

/**
 * 可以着色的Drawable
 *
 */
public abstract class TintableDrawable extends Drawable {
    /**
     * TAG
     */
    protected static final String TAG = "a";
    /**
     * TintableDrawable的Key
     */
    protected String key;
    /**
     * scaleType属性
     */
    protected ImageView.ScaleType scaleType;
    private float[] matrixValues;

    /**
     * 构造TintableDrawable
     *
     * @param key
     */
    public TintableDrawable(String key) {
        scaleType = ImageView.ScaleType.FIT_XY;
        this.key = key;
    }

    /**
     * 设置Level
     *
     * @param level
     */
    public abstract void setLevel(float level);

    /**
     * 设置Level, 对应不同的Tint
     *
     * @param sparseIntArray
     */
    public abstract void setStates(SparseIntArray sparseIntArray);

    /**
     * 设置ScaleType
     *
     * @param scaleType ImageView.ScaleType
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Tint
     *
     * @param color Color's int value
     * @return ColorMatrixColorFilter
     */
    public final ColorMatrixColorFilter tint(int color) {
        ColorMatrix colorMatrix = new ColorMatrix();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (matrixValues == null) {
            // A 4×5 matrix in row order; all colour coefficients are zero and index 18 copies the
            // source alpha, so only the offsets set below decide the colour.
            matrixValues = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    1.0f, 0.0f};
        }
        // Offsets for red, green and blue; e.g. 0xFF2080C0 turns each drawn pixel into red 32,
        // green 128, blue 192 at its own alpha. The array is cached per instance and overwritten
        // on each call.
        matrixValues[4] = r;
        matrixValues[9] = g;
        matrixValues[14] = b;
        colorMatrix.set(matrixValues);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * setScaleTypeById
     *
     * @param scaleTypeValue the value
     */
    public final void setScaleTypeById(int scaleTypeValue) {
        ImageView.ScaleType scaleType;
        // 1 to 7 pick the listed scale types; any other value, including 0, falls back to FIT_XY,
        // the constructor's default.
        switch (scaleTypeValue) {
            case 1:
                scaleType = ImageView.ScaleType.FIT_START;
                break;
            case 2:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case 3:
                scaleType = ImageView.ScaleType.FIT_END;
                break;
            case 4:
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case 5:
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case 6:
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            case 7:
                scaleType = ImageView.ScaleType.MATRIX;
                break;
            default:
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
        }
        this.scaleType = scaleType;
    }

}
