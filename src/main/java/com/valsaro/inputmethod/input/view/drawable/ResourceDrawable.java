/*
 * Loads a drawable from an app resource id and forwards drawing, bounds, alpha, color filters and
 * size queries to it. A null result is guarded against and reports size 0 and opacity 0, which is
 * PixelFormat.UNKNOWN. The type string is built from the resource id, and a color at key 0 of the
 * states array becomes a tint filter.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

public final class ResourceDrawable extends TintableDrawable {

    private Drawable drawable;

    public ResourceDrawable(final Context context, final int id)
    {
        // For id 5, the type is res-drawable-5.
        super("res-drawable-" + id);

        drawable = context.getResources().getDrawable(id);
    }

    public final ResourceDrawable mutateInPlace() {
        // Mutates the wrapped drawable so that filters and alpha set afterwards do not reach other
        // drawables loaded from the same resource, then returns this wrapper for chaining.
        this.drawable.mutate();
        return this;
    }

    @Override
    public final void setLevel(float scaleFactor) {
    }

    @Override
    public final void setStates(SparseIntArray states) {
        // 4178531 marks a state without a color
        int color = states.get(0, 4178531);
        if (color != 4178531) {
            this.setColorFilter(tint(color));
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public final int getIntrinsicHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        return drawable == null ? 0 : drawable.getOpacity();
    }

    @Override
    public final Drawable mutate() {
        // Returns the wrapper rather than the mutated inner drawable, so callers keep this class's
        // tinting and state handling.
        return this.mutateInPlace();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(int color, PorterDuff.Mode mode) {
        if (drawable != null) {
            drawable.setColorFilter(color, mode);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (drawable != null) {
            drawable.setColorFilter(cf);
        }
    }
}
