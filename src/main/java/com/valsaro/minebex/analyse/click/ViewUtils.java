/*
 * Helpers that wrap a click listener in a tracking listener and install it on a view. Each call
 * replaces any listener the view already had, and the overload that takes a position builds the
 * item variant.
 */
package com.valsaro.minebex.analyse.click;

import android.view.View;

public class ViewUtils {

    private static final int POSITION_NULL = -1;

    public static void setOnClickListener(OnItemTrackListener track, int position, View v,
            View.OnClickListener l) {
        v.setOnClickListener(new AnalyseItemClickListener(track, position, l));
    }

    public static void setOnClickListener(OnTrackListener track, View v,
            View.OnClickListener l) {
        v.setOnClickListener(new AnalyseClickListener(track, l));
    }

}
