/*
 * Sends click events to the MineBexAnalyzer singleton under the name event_click.
 */
package com.valsaro.inputmethod.analytics;

import com.valsaro.minebex.analyse.MineBexAnalyzer;

public final class EventTracker
{
    public static void trackClick(EventParams params) {
        MineBexAnalyzer.getInstance().setEvent("event_click", params);
    }

}
