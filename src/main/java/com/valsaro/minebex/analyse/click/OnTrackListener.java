package com.valsaro.minebex.analyse.click;

import android.view.View;

/**
 * Reports a click on a view of the page.
 */
public interface OnTrackListener {

    void onTrack(View v);
}
