/*
 * Wraps another drawable and, when bounds change, narrows them horizontally to the width that
 * keeps the wrapped drawable's intrinsic aspect ratio at the new height, pinned to the right or
 * left edge by gravity. Drawing, alpha and color filter pass straight to the wrapped drawable, and
 * level and state calls do nothing.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

public final class AlignedDrawable extends TintableDrawable {

    private Drawable drawable;
    private int gravity;
    private int intrinsicWidth;
    private int intrinsicHeight;

    public AlignedDrawable(Drawable drawable, int gravity, String type) {
        super(type);

        if (drawable == null) {
            throw new NullPointerException("the drawable can not be null");
        }

        this.drawable = drawable;
        this.gravity = gravity;

        // Both sizes start at -1 and then take the wrapped drawable's intrinsic size, so any
        // reported value below -1 is clamped to -1.
        intrinsicWidth = intrinsicHeight = -1;
        intrinsicWidth = Math.max(intrinsicWidth, drawable.getIntrinsicWidth());
        intrinsicHeight = Math.max(intrinsicHeight, drawable.getIntrinsicHeight());
    }

    @Override
    public final void setLevel(float scaleFactor) {

    }

    @Override
    public final void setStates(SparseIntArray states) {
    }

    /***
     * Drawable methods
     *****/

    @Override
    public final void draw(Canvas canvas) {
        drawable.draw(canvas);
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
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {

        int trueHeight = bounds.bottom - bounds.top;
        // Width that matches the new height at the intrinsic aspect ratio, or 0 when either height
        // is 0. For an intrinsic size of 40x100 and bounds (10,0,200,50), this is 50/100*40 = 20.
        float factor = (trueHeight == 0 || intrinsicHeight == 0) ? 0
                : (float) (trueHeight / (intrinsicHeight * 1.0)) * (intrinsicWidth);

        // 7 keeps the right edge, 6 keeps the left edge; other values keep the bounds
        switch (this.gravity) {
        // With the example above, the rect becomes (180,0,200,50).
        case 7:
            bounds.left = (int) (bounds.right - factor);
            break;

        // With the same example, the rect becomes (10,0,30,50).
        case 6:
            bounds.right = (int) (bounds.left + factor);
            break;

        default:
            break;
        }

        // The rect edited in place above is the one the wrapped drawable receives, so it draws
        // inside the narrowed area.
        drawable.setBounds(bounds);
    }

    @Override
    public final void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }
}
