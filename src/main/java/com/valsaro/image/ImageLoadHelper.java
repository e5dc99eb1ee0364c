/*
 * Wraps Glide for image loading in three forms: a blocking download to a file, loads straight into
 * an ImageView, and bitmap loads that report to an ImageLoadCallback. Every method starts from
 * Glide.with(context), so each request is tied to that context's lifecycle. The callback variants
 * report every failure with the fixed reason "invalid". loadBitmapWithSuffix first rewrites the
 * url through ImageUrlUtils.appendImageSuffix and then takes the plain bitmap path. The methods
 * share no state, and any RequestOptions are built fresh for each call.
 */
package com.valsaro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.image.request.ImageUrlUtils;
import com.valsaro.inputx.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public final class ImageLoadHelper {
    /***
     * 只能在子线程调用，在主线程调用会抛异常
     * @param context
     * @param url
     * @return
     */
    public static File loadFileSync(Context context, String url){
        // The main looper matches only on the main thread. The check runs first because
        // submit().get() blocks until the download ends.
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("this method do not support in mainthread");
        }
        try {
            // get() blocks until Glide has the file. A failed load (ExecutionException) or an
            // InterruptedException is printed and becomes the null return, so callers must handle
            // null.
            return Glide.with(context).asFile().load(url).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * load
     * @param context
     * @param imgView
     * @param url
     */
    public static void loadImage(Context context, ImageView imgView, String url) {
        Glide.with(context).load(url).into(imgView);
    }

    /***
     * @param context
     * @param imgView
     * @param url
     * @param width imageview's width
     * @param height imageview's height
     */
    public static void loadImageResized(Context context, ImageView imgView, String url, int width, int height){
        RequestOptions options = new RequestOptions();
        // override sets the decode size in pixels instead of the view's measured size. For
        // example, 200, 200 asks Glide for a bitmap sized for 200x200, whatever the ImageView
        // measures.
        options.override(width, height);
        Glide.with(context).load(url).apply(options).into(imgView);
    }

    /**
     * The options must carry a placeholder resource id, because the failure path shows
     * getPlaceholderId(). loadImageWithCallback sets one before calling here.
     */
    private static void loadImageInternal(Context context, final ImageView imgView, final String url, final RequestOptions options, final ImageLoadCallback callback){
        Glide.with(context).asBitmap().load(url).apply(options).into(new ViewTarget<ImageView, Bitmap>(imgView) {
            @Override
            public void getSize(SizeReadyCallback cb) {
                // Reporting SIZE_ORIGINAL for both sides means Glide does not wait for the view's
                // layout and decodes the image at its full size.
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if(callback != null){
                    // The bitmap is set on the view before the callback runs, so the callback sees
                    // the view already updated.
                    imgView.setImageBitmap(resource);
                    callback.onLoadSuccessed(url, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable error) {
                if(callback != null) {
                    // On failure the view shows the placeholder and the reason is always "invalid". The
                    // error Drawable passed in is not used.
                    imgView.setImageResource(options.getPlaceholderId());
                    callback.onLoadFailed(url, "invalid");
                }
            }
        });
    }

    /***
     * @param context
     * @param imgView
     * @param url
     * @param callback
     */
    public static void loadImageWithCallback(Context context, ImageView imgView, String url, ImageLoadCallback callback){
        RequestOptions options = new RequestOptions();
        // default_user_icon is shown while loading and, through loadImageInternal's failure path,
        // is left on the view if the load fails.
        options.placeholder(R.drawable.default_user_icon);
        loadImageInternal(context, imgView, url, options, callback);
    }

    /***
     * 加载图片，不显示在view上，直接返回bitmap
     * @param context
     * @param url
     * @param callback
     */
    public static void loadBitmapWithCallback(Context context, final String url, final ImageLoadCallback callback){
        // SimpleTarget has no view to measure, so the bitmap is decoded at its original size.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if(callback != null){
                    callback.onLoadSuccessed(url, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable error) {
                if(callback != null) {
                    // The error Drawable is dropped here too, and only the url and the fixed
                    // reason reach the caller.
                    callback.onLoadFailed(url, "invalid");
                }
            }
        });
    }

    /***
     * 加载图片，不显示在view上，直接返回bitmap
     * @param context
     * @param url
     * @param suffix image-server suffix. if null or empty, will load the original picture.
     * @param callback
     */
    public static void loadBitmapWithSuffix(Context context, String url, String suffix, final ImageLoadCallback callback){
        // Example: "p/b.jpg!s-40x40" with "!m-120x120" becomes "p/b.jpg!m-120x120", while
        // "p/b.gif" has no matching extension and loads unchanged.
        loadBitmapWithCallback(context, ImageUrlUtils.appendImageSuffix(url, suffix), callback);
    }

    /***
     * @param context
     * @param imgView
     * @param url
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imgView, String url){
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.default_user_icon);
        // Same as loadImage, but default_user_icon shows until the image arrives.
        Glide.with(context).load(url).apply(options).into(imgView);
    }


}
