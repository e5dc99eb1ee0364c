package com.valsaro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.g.a.f;
import com.a.a.g.g;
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
        // The load below blocks until it finishes, so calls from the main thread are refused with
        // an exception.
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("this method do not support in mainthread");
        }
        // A failed or interrupted wait is logged and falls through to null, so callers must check
        // the result for null.
        try {
            return (File) e_2.b(context).f().a(url).b().get();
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
        e_2.b(context).a(url).a(imgView);
    }

    /***
     * @param context
     * @param imgView
     * @param url
     * @param width imageview's width
     * @param height imageview's height
     */
    public static void loadImageResized(Context context, ImageView imgView, String url, int width, int height){
        g options = new g();
        options.a(width, height);
        e_2.b(context).a(url).a(options).a(imgView);
    }

    /**
     * Both handlers touch imgView only when callback is non-null. With a null callback the view is
     * left unchanged on success and on failure.
     */
    private static void loadImageInternal(Context context, final ImageView imgView, final String url, final g options, final ImageLoadCallback callback){
        e_2.b(context).d().a(url).a(options).a(new f<Bitmap>() {
            @Override
            public void a(Bitmap resource) {
                if(callback != null){
                    imgView.setImageBitmap(resource);
                    callback.onLoadSuccessed(url, resource);
                }
            }

            @Override
            public void c(Drawable error) {
                if(callback != null) {
                    // On failure the view shows options.g and the reason is always "invalid". The
                    // error Drawable passed in is not used.
                    imgView.setImageResource(options.g);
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
        // These are the same options as loadImageWithPlaceholder, but the load goes through
        // loadImageInternal so the result also reaches callback.
        g options = new g();
        options.a(R.drawable.default_user_icon);
        loadImageInternal(context, imgView, url, options, callback);
    }

    /***
     * 加载图片，不显示在view上，直接返回bitmap
     * @param context
     * @param url
     * @param callback
     */
    public static void loadBitmapWithCallback(Context context, final String url, final ImageLoadCallback callback){
        // Nothing is displayed. With a null callback the loaded bitmap is dropped.
        e_2.b(context).d().a(url).a(new f<Bitmap>() {
            @Override
            public void a(Bitmap resource) {
                if(callback != null){
                    callback.onLoadSuccessed(url, resource);
                }
            }

            @Override
            public void c(Drawable error) {
                if(callback != null) {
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
        // The suffix is added only when appendImageSuffix accepts the url. Otherwise the url is
        // loaded as given.
        loadBitmapWithCallback(context, ImageUrlUtils.appendImageSuffix(url, suffix), callback);
    }

    /***
     * @param context
     * @param imgView
     * @param url
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imgView, String url){
        g options = new g();
        options.a(R.drawable.default_user_icon);
        e_2.b(context).a(url).a(options).a(imgView);
    }


}
