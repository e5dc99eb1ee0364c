/*
 * Holds either an Activity or a Fragment, so callers can start intents or get a Context from
 * either one. The constructor sets only the activity; callers assign the fragment field directly.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 为了兼容fragment和fragmentActivity进行了一层封装。
 */
public final class ActivityContext {
    public Activity activity;
    public Fragment fragment;
    public static FragmentCallback handler;
    public interface FragmentCallback {
        void handle(Fragment fragment, Activity handle, Object args);
    }
    public ActivityContext(Activity activity) {
        this.activity = activity;
    }

    public final Context getContext() {
        // Prefers the activity. When the activity is null, the fragment must be set, or this
        // throws.
        return activity != null ? activity : fragment.getContext();
    }
}
