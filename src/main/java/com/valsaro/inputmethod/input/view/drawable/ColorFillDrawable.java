/*
 * Fills its bounds with one ARGB color kept in a shareable constant state, so copies made through
 * getConstantState share that state until mutate gives one its own copy. The state holds a base
 * color, set by setColor or by a color at key 0 of setStates, and a drawn color, which setAlpha
 * derives by scaling the base alpha while keeping the RGB. Opacity and getAlpha read the drawn
 * color's top byte. Color filters are ignored and the intrinsic size stays -1.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

public class ColorFillDrawable extends TintableDrawable {

    private boolean mutated;
    public ColorFillState state;

    private int intrinsicWidth;
    private int intrinsicHeight;

    /**
     * The null argument selects the private state constructor, giving a state with every field 0,
     * which is a fully transparent color.
     */
    public ColorFillDrawable() {
        this(null);
    }

    public ColorFillDrawable(int color) {
        super("color-drawable");
        intrinsicWidth = intrinsicHeight = -1;

        this.state = new ColorFillState(null);
        // On the fresh all-zero state, this call changes the color and invalidates only when the
        // color is nonzero.
        this.setColor(color);
    }

    private ColorFillDrawable(ColorFillState state) {
        super("color-drawable");
        intrinsicWidth = intrinsicHeight = -1;

        this.state = new ColorFillState(state);
    }

    @Override
    public final void setLevel(float scaleFactor) {
    }

    public final void setColor(int color) {
        if (this.state.baseColor != color || this.state.color != color) {
            invalidateSelf();
            this.state.color = this.state.baseColor = color;
        }
    }

    @Override
    public void setStates(SparseIntArray states) {
        // 4178531 marks a state without a color
        int color = states.get(0, 4178531);
        if (color != 4178531) {
            this.setColor(color);
        }
    }

    /***
     * Drawable methods
     *****/

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing when the alpha byte is 0 or the bounds are empty. The clip confines
        // drawColor, which would otherwise fill the whole clip, to the bounds, and the restore
        // undoes the clip.
        if (((this.state.color >>> 24) != 0) && !this.getBounds().isEmpty()) {
            int saveCount = canvas.save();
            canvas.clipRect(this.getBounds());
            canvas.drawColor(this.state.color);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getAlpha() {
        return this.state.color >>> 24;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.state.changingConfigs;
    }

    @Override
    public ConstantState getConstantState() {
        // Records the current changing configurations in the state before handing it out, so
        // drawables built from it report the same value.
        this.state.changingConfigs = this.getChangingConfigurations();
        return this.state;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        switch (this.state.color >>> 24) {
        case 255:
            return PixelFormat.OPAQUE;
        case 0:
            return PixelFormat.TRANSPARENT;

        default:
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public Drawable mutate() {
        // Copies the state only once, so later color and alpha changes stop reaching drawables
        // that share the old state.
        if (!this.mutated && super.mutate() == this) {
            this.state = new ColorFillState(this.state);
            this.mutated = true;
        }
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps 0..255 to 0..256 so that 255 leaves the base alpha intact. With base 0x80FF0000 and
        // alpha 128, alpha becomes 129, then 128*129>>8 = 64, giving 0x40FF0000.
        alpha += alpha >> 7;
        int baseAlpha = this.state.baseColor >>> 24;
        int useAlpha = baseAlpha * alpha >> 8;
        int oldAlpha = this.state.color;
        // The shift pair clears the base alpha byte before the new alpha byte is added.
        this.state.color = (this.state.baseColor << 8 >>> 8) | (useAlpha << 24);

        if (oldAlpha != this.state.color) {
            this.invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * state of ColorFillDrawable.
     */
    public final static class ColorFillState extends Drawable.ConstantState {
        int baseColor;
        public int color;
        int changingConfigs;

        /**
         * Copies all three fields from the given state, or leaves them at 0 when it is null.
         */
        ColorFillState(ColorFillState state) {
            if (state != null) {
                this.baseColor = state.baseColor;
                this.color = state.color;
                this.changingConfigs = state.changingConfigs;
            }
        }

        @Override
        public final int getChangingConfigurations() {
            return changingConfigs;
        }

        @Override
        public final Drawable newDrawable() {
            return new ColorFillDrawable(this);
        }

        @Override
        public final Drawable newDrawable(Resources resources) {
            return new ColorFillDrawable(this);
        }

    }
}
