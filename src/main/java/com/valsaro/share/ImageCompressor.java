/*
 * Turns an image file into an encoded byte array of at most TARGET_SIZE bytes, for use as a
 * thumbnail. compressImage calls decodeScaled, which reads only the bounds and then decodes with
 * density scaling from applyScaleOptions, so the bitmap arrives roughly sized to the requested
 * box. Bitmaps with alpha are PNG-encoded and shrunk through scaleFactor and scaleBitmap until
 * they fit. Opaque ones are JPEG-encoded at falling quality. Decode and encode failures come back
 * as null, and scaling failures as the unscaled bitmap, rather than as exceptions.
 */
package com.valsaro.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

final class ImageCompressor {
    private static final int TARGET_SIZE = 32000;

    /**
     * Gives the linear shrink for one PNG pass. The size ratio TARGET_SIZE / length is used as is
     * when at least 0.9, otherwise its square root, since encoded size follows pixel area. For
     * example, 128000 bytes gives 0.25, so each side shrinks by 0.5.
     */
    private static float scaleFactor(int length) {
        float scaleFactor = (float) TARGET_SIZE / length;
        return (scaleFactor >= 0.9F) ? scaleFactor : ((float) Math.sqrt(scaleFactor));
    }

    /**
     * Returns the larger ratio, so the result covers the box rather than fitting inside it:
     * 1000x500 against 200x200 gives 0.2 and 0.4, so 0.4 is picked, giving 400x200.
     */
    private static float fitScale(int width, int height, int widthLimit, int heightLimit) {
        float widthRatio = (float) widthLimit / width;
        float heightRatio = (float) heightLimit / height;

        return widthRatio > heightRatio ? widthRatio : heightRatio;
    }

    /**
     * Each side is rounded to the nearest pixel. A null bitmap, a negative factor or a failed
     * scale all return the input, so callers must compare before recycling.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        if ((bitmap == null) || (scaleFactor < 0.0F)) {
            return bitmap;
        }

        int scaledWidth = (int) ((bitmap.getWidth() * scaleFactor) + 0.5D);
        int scaledHeight = (int) ((bitmap.getHeight() * scaleFactor) + 0.5D);
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        } catch (OutOfMemoryError error) {
            ;
        } catch (Exception e) {
            ;
        }

        return (scaledBitmap != null) ? scaledBitmap : bitmap;
    }

    private static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = (options != null) ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            ;
        } catch (Exception e) {
            ;
        }

        return bitmap;
    }

    /**
     * BitmapFactory scales by inTargetDensity / inDensity, so setting the target to inDensity
     * times the fit ratio applies that ratio, for example 64/160 for 0.4. The int cast truncates,
     * which can cost a pixel.
     */
    private static void applyScaleOptions(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        options.inJustDecodeBounds = false;
        if (options.inDensity == 0) {
            options.inDensity = 160;
        }

        float fitScale = fitScale(options.outWidth, options.outHeight, targetWidth, targetHeight);
        options.inTargetDensity = (int) (options.inDensity * fitScale);
        options.inScaled = true;
    }

    /**
     * Returns null for a null bitmap or any exception from compress, including a quality outside 0
     * to 100.
     */
    private static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        byte[] result = null;
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, stream);
            result = stream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException error) {
                    ;
                }
            }
        }

        return result;
    }

    public static byte[] compressImage(String path, int targetWidth, int targetHeight) {
        byte[] compressed = null;
        File file = new File(path);
        if (file.exists() && !file.isDirectory() && file.length() > 0) {
            Bitmap bitmap = decodeScaled(path, targetWidth, targetHeight);
            if (bitmap == null) {
                return null;
            }

            if (bitmap.hasAlpha()) {
                compressed = compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
                if (compressed == null) {
                    return null;
                }

                // The factor accumulates and is always applied to the original decoded bitmap, so
                // each pass rescales from full detail.
                float scaleFactor = 1.0F;
                while (compressed.length > TARGET_SIZE) {
                    scaleFactor *= scaleFactor(compressed.length);
                    // A side that rounds to zero pixels cannot be scaled, so the target cannot be
                    // reached.
                    if ((int) ((Math.min(bitmap.getWidth(), bitmap.getHeight()) * scaleFactor) + 0.5D) == 0) {
                        compressed = null;
                        break;
                    }
                    Bitmap scaledBitmap = scaleBitmap(bitmap, scaleFactor);
                    compressed = compressBitmap(scaledBitmap, Bitmap.CompressFormat.PNG, 100);
                    if (compressed == null) {
                        return null;
                    }

                    // Only a distinct copy is recycled, because the original is still needed for
                    // the next pass.
                    if ((scaledBitmap != null) && (!scaledBitmap.equals(bitmap)) && (!scaledBitmap.isRecycled())) {
                        scaledBitmap.recycle();
                    }
                }
            } else {
                // Quality drops by 5 from 100. At -5, compress rejects it, compressBitmap gives
                // null, and this method returns null.
                int qualities = 100;
                do {
                    compressed = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, qualities);
                    if (compressed == null) {
                        return null;
                    }
                    qualities -= 5;
                } while (compressed.length > TARGET_SIZE);
            }

            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }

        return compressed;
    }

    /**
     * Non-positive limits or unreadable bounds drop the options, so the file decodes at full size.
     * The bounds-only pass allocates no pixels and reuses one options object.
     */
    private static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = null;
        if ((width > 0) && (height > 0)) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if ((options.outWidth > 0) && (options.outHeight > 0)) {
                applyScaleOptions(options, width, height);
            } else {
                options = null;
            }
        }

        return decodeBitmap(path, options);
    }
}
