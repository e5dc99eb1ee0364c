/*
 * Works like the plain tracking click wrapper, but for list items. On each click, the position
 * fixed at construction goes to the weakly held tracker before the wrapped listener runs.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

import java.lang.ref.WeakReference;

public class AnalyseItemClickListener implements View.OnClickListener {

    private WeakReference<OnItemTrackListener> mRefrence;
    private View.OnClickListener mListener;
    /**
     * This value is set when the listener is built. A view reused for another position needs a new
     * listener to report the right position.
     */
    private int mPosition;

    public AnalyseItemClickListener(OnItemTrackListener track, int position,
            View.OnClickListener l) {
        mRefrence = new WeakReference<OnItemTrackListener>(track);
        mListener = l;
        mPosition = position;
    }

    @Override
    public void onClick(View v) {

        OnItemTrackListener track = mRefrence.get();

        if (track != null) {
            track.onTrack(v, mPosition);
        }

        mListener.onClick(v);
    }
}
