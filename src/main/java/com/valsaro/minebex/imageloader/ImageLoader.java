package com.valsaro.minebex.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Pauses image loading while a list flings and resumes it when the list rests.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
