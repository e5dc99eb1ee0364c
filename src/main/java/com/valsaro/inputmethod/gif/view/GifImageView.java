/*
 * Image view that first offers image resources, background resources and URIs to GifUtils, falling
 * back to the standard AppCompatImageView setter only when GifUtils reports it did not handle
 * them. Attributes parsed by GifUtils at inflation supply the freeze flag and the initial source
 * and background. When freezing is on, onSaveInstanceState packs the animation state of foreground
 * and background GifDrawables into a GifSavedState. onRestoreInstanceState hands that state back
 * to whatever drawables are current after the superclass restore.
 */
package com.valsaro.inputmethod.gif.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valsaro.inputmethod.gif.GifUtils;

/**
 * gif image view.
 */
public class GifImageView extends AppCompatImageView {

    /**
     * Off by default; only the attribute constructors or setFreezesAnimation turn it on.
     */
    private boolean freezesAnimation;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(GifUtils.parseStyle(this, attrs, 0));
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(GifUtils.parseStyle(this, attrs, defStyleAttr));
    }

    private void applyAttributes(GifUtils.GifStyle style) {
        freezesAnimation = style.freezesAnimation;
        if (style.sourceResId > 0) {
            // Calls the superclass setters directly, so the GifUtils routing in this class's
            // overrides is skipped; ids of zero or below are ignored.
            super.setImageResource(style.sourceResId);
        }
        if (style.backgroundResId > 0) {
            super.setBackgroundResource(style.backgroundResId);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof GifSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        GifSavedState ss = (GifSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Slot 0 is the foreground and slot 1 the background, matching the argument order used in
        // onSaveInstanceState.
        ss.restoreDrawable(getDrawable(), 0);
        ss.restoreDrawable(getBackground(), 1);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Freeze the animation if requested by the author.
        Drawable drawable = freezesAnimation ? getDrawable() : null;
        Drawable background = freezesAnimation ? getBackground() : null;
        return new GifSavedState(super.onSaveInstanceState(), drawable, background);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The false flag selects the background; setImageResource passes true for the foreground.
        if (!GifUtils.setResource(this, false, resId)) {
            super.setBackgroundResource(resId);
        }
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        this.freezesAnimation = freezesAnimation;
    }

    @Override
    public void setImageResource(int resId) {
        if (!GifUtils.setResource(this, true, resId)) {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if (!GifUtils.setGifImageUri(this, uri)) {
            super.setImageURI(uri);
        }
    }
}
