/*
 * Wraps a nine-patch drawable and forwards bounds, alpha, color filter, opacity and intrinsic size
 * to it, so it stretches to whatever bounds this wrapper gets. A color at key 0 of the states
 * array becomes a tint filter, and level changes are ignored.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.SparseIntArray;

public final class NinePatchWrapperDrawable extends TintableDrawable {

    private NinePatchDrawable ninePatch;

    public NinePatchWrapperDrawable(final NinePatchDrawable ninePatch, final String type) {
        super(type);
        this.ninePatch = ninePatch;
    }

    @Override
    public final void setLevel(final float scaleFactor) {
    }

    @Override
    public final void setStates(final SparseIntArray states) {
        // 4178531 marks a state without a color
        final int color = states.get(0, 4178531);
        if (color != 4178531) {
            this.setColorFilter(tint(color));
        }
    }

    /***
     * Drawable methods
     *****/

    @Override
    public final void draw(final Canvas canvas) {
        // Runs the base class draw first, then the nine-patch paints over the bounds forwarded in
        // onBoundsChange.
        super.draw(canvas);

        ninePatch.draw(canvas);
    }

    @Override
    public final int getIntrinsicHeight() {
        return ninePatch.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return ninePatch.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        return ninePatch.getOpacity();
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        // Keeping the nine-patch's bounds in step here lets draw use them directly without setting
        // them on every frame.
        ninePatch.setBounds(bounds);
    }

    @Override
    public final void setAlpha(final int alpha) {
        ninePatch.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
        ninePatch.setColorFilter(cf);
    }
}
