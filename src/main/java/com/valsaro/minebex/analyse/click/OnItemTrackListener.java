package com.valsaro.minebex.analyse.click;

import android.view.View;

/**
 * Reports a click on an item of a list of the page.
 */
public interface OnItemTrackListener {

    void onTrack(View item, int position);
}
