package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.drm;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photo chosen for a user-defined skin at a size fit for the screen, and scales the
 * cropped image to the output size.
 */
public final class BitmapDecoder {

    /**
     * @return a loader for source, or null when there is no source
     */
    public static BitmapLoader createLoader(Uri source, Context context) {
        return source == null ? null : new BitmapLoader(context.getContentResolver());
    }

    /**
     * Scales source to fill targetWidth x targetHeight (cropping the overflow in the centre). A
     * source smaller than the target is only scaled up when scaleUp is true.
     */
    public static Bitmap applyOutputScale(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
                                          boolean scaleUp) {
        int dx = source.getWidth() - targetWidth;
        int dy = source.getHeight() - targetHeight;
        if (!scaleUp && (dx < 0 || dy < 0)) {
            return source;
        }
        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        scaler.setScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
        int x = Math.max(0, (scaled.getWidth() - targetWidth) / 2);
        int y = Math.max(0, (scaled.getHeight() - targetHeight) / 2);
        Bitmap result = Bitmap.createBitmap(scaled, x, y, Math.min(targetWidth, scaled.getWidth()),
                Math.min(targetHeight, scaled.getHeight()));
        if (scaled != source && scaled != result) {
            scaled.recycle();
        }
        return result;
    }

    public static final class BitmapLoader {
        private final ContentResolver resolver;
        private volatile boolean cancelled;

        BitmapLoader(ContentResolver resolver) {
            this.resolver = resolver;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        public BitmapSampler createSampler(Uri source) {
            return cancelled ? null : new BitmapSampler(this, source);
        }
    }

    public static final class BitmapSampler {
        private final BitmapLoader loader;
        private final Uri source;

        BitmapSampler(BitmapLoader loader, Uri source) {
            this.loader = loader;
            this.source = source;
        }

        /**
         * @return the image, sampled down by powers of two until its longer side is at most
         * maxSize; null when it can't be read or the loader was cancelled
         */
        public Bitmap decode(int maxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (!read(options) || options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap[] result = new Bitmap[1];
            return read(options, result) ? result[0] : null;
        }

        private boolean read(BitmapFactory.Options options) {
            return read(options, new Bitmap[1]);
        }

        private boolean read(BitmapFactory.Options options, Bitmap[] result) {
            if (loader.isCancelled()) {
                return false;
            }
            try (InputStream in = loader.resolver.openInputStream(source)) {
                result[0] = BitmapFactory.decodeStream(in, null, options);
                return true;
            } catch (IOException | SecurityException e) {
                return false;
            }
        }
    }
}
