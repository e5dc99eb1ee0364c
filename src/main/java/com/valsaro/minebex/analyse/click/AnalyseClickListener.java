/*
 * Wraps a click listener so each click first notifies a tracking callback and then runs the
 * original listener. The tracker is held through a weak reference, so this listener does not keep
 * it alive.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

import java.lang.ref.WeakReference;

public class AnalyseClickListener implements View.OnClickListener {

    private WeakReference<OnTrackListener> refrence;
    private View.OnClickListener mListener;

    public AnalyseClickListener(OnTrackListener track, View.OnClickListener l) {
        this.refrence = new WeakReference<OnTrackListener>(track);
        this.mListener = l;
    }

    @Override
    public void onClick(View v) {

        // If the tracker has already been collected, the click is still passed on to the wrapped
        // listener, just without tracking.
        OnTrackListener track = refrence.get();

        if (track != null) {
            track.onTrack(v);
        }

        mListener.onClick(v);
    }
}
