/*
 * View saved state that carries one long array per drawable slot, taken from a GifDrawable's saved
 * animation state: slot 0 for the foreground and slot 1 for the background. writeToParcel writes
 * the slot count and then each array, and the parcel constructor reads them back in the same
 * order.
 */
package com.valsaro.inputmethod.gif.view;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.valsaro.inputmethod.gif.GifDrawable;

/**
 * saved state.
 */
final class GifSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<GifSavedState> CREATOR =
            new Parcelable.Creator<GifSavedState>() {
                public GifSavedState createFromParcel(Parcel in) {
                    return new GifSavedState(in);
                }

                public GifSavedState[] newArray(int size) {
                    return new GifSavedState[size];
                }
            };

    /**
     * A row is null when that slot did not hold a GifDrawable; writeLongArray and createLongArray
     * carry null through the parcel.
     */
    final long[][] states;

    private GifSavedState(Parcel source) {
        super(source);
        states = new long[source.readInt()][];
        for (int i = 0; i < states.length; ++i) {
            states[i] = source.createLongArray();
        }
    }

    GifSavedState(Parcelable superState, Drawable... states) {
        super(superState);

        // Always two slots: callers must pass at least two drawables or the indexing throws, and
        // any extra drawables are ignored.
        this.states = new long[2][];
        for (int i = 0; i < 2; ++i) {
            Drawable state = states[i];
            if (state instanceof GifDrawable) {
                this.states[i] =
                        ((GifDrawable) state).state.saveState();
            } else {
                this.states[i] = null;
            }
        }
    }

    final void restoreDrawable(Drawable d, int i) {
        // Does nothing if no state was saved for the slot or the view's current drawable is no
        // longer a GifDrawable.
        if (states[i] != null && d instanceof GifDrawable) {
            GifDrawable drawable = (GifDrawable) d;
            drawable.applyState(drawable.state.restoreState(states[i], drawable.bounds));
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(states.length);
        for (long[] state : states) {
            out.writeLongArray(state);
        }
    }
}
