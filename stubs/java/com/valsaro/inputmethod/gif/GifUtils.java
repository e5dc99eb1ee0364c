/* Stand-in for the view helpers of the GIF drawable library whose view classes are in gif/:
 * reads the view's GIF attributes and sets a GIF resource or URI as an animated GifDrawable;
 * anything that is not a GIF is left to the platform. */
package com.valsaro.inputmethod.gif;

import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GifUtils {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private GifUtils() {
    }

    public static final class GifStyle {
        public boolean freezesAnimation;
        public int sourceResId;
        public int backgroundResId;
    }

    public static GifStyle parseStyle(ImageView view, AttributeSet attrs, int defStyle) {
        GifStyle style = new GifStyle();
        if (attrs != null) {
            style.sourceResId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            style.backgroundResId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
            style.freezesAnimation = attrs.getAttributeBooleanValue(APP_NS, "freezesAnimation", false);
            if (style.sourceResId > 0 && setResource(view, true, style.sourceResId)) {
                style.sourceResId = 0;
            }
            if (style.backgroundResId > 0 && setResource(view, false, style.backgroundResId)) {
                style.backgroundResId = 0;
            }
        }
        return style;
    }

    /** Sets a GIF resource as the image (source) or the background; false when it is no GIF. */
    public static boolean setResource(ImageView view, boolean source, int resId) {
        Resources res = view.getResources();
        try {
            String type = res.getResourceTypeName(resId);
            if (!"drawable".equals(type) && !"raw".equals(type) && !"mipmap".equals(type)) {
                return false;
            }
            GifDrawable gif = decode(res.openRawResource(resId));
            if (gif == null) {
                return false;
            }
            if (source) {
                view.setImageDrawable(gif);
            } else {
                view.setBackground(gif);
            }
            gif.start();
            return true;
        } catch (Resources.NotFoundException | IOException e) {
            return false;
        }
    }

    public static boolean setGifImageUri(ImageView view, Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            InputStream in = view.getContext().getContentResolver().openInputStream(uri);
            GifDrawable gif = in == null ? null : decode(in);
            if (gif == null) {
                return false;
            }
            view.setImageDrawable(gif);
            gif.start();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private static GifDrawable decode(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            return GifDrawable.isGif(data) ? new GifDrawable(data) : null;
        } finally {
            in.close();
        }
    }
}
