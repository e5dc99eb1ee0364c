/*
 * Loads images one at a time from a first-in, first-out list, and each request starts only after
 * the previous one finishes. loadNext takes the head and hands it to ImageLoadHelper. The result
 * callback removes that request and calls loadNext again, so one call drains the whole list, and
 * requests added while loading join the same list. When the list empties, the listener receives
 * onAllLoaded. A failed request marked required instead triggers onRequiredFailed and ends the
 * chain.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public final class ImageLoadQueue {

    private List<LoadRequest> pending = new ArrayList<LoadRequest>(0);

    /**
     * Receives the end-of-queue events. When it is null, completion and required failure go
     * unreported.
     */
    CompletionListener listener;


    final class LoadRequest {
        public LoadRequest(ImageView view, String url, String sizeSuffix, boolean required, LoadCallback callback) {
            super();
            this.view = view;
            this.url = url;
            this.sizeSuffix = sizeSuffix;
            this.required = required;
            this.callback = callback;
        }

        ImageView view;

        String url;

        String sizeSuffix;

        boolean required;

        LoadCallback callback;
    }

    public interface LoadCallback {
        /**
         * 加载成功后的回调
         */
        void onLoaded(Bitmap bitmap);

        /**
         * 加载失败
         */
        void onFailed();
    }


    public interface CompletionListener {

        void onAllLoaded();

        /**
         * 当标记为必须要加载的失败时
         */
        void onRequiredFailed();
    }

    public void loadNext(final Context context) {

        // An empty queue completes at once, so calling loadNext with nothing enqueued still fires
        // onAllLoaded.
        if (pending.size() == 0) {
            if (listener != null) {
                listener.onAllLoaded();
            }
            return;
        }

        final LoadRequest request = pending.get(0);

        ImageLoadCallback cb = new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String s, String errorMsg) {
                if (request.callback != null) request.callback.onFailed();
                // A required failure leaves the request at the head and starts no further load, so
                // the queue stops here.
                if (request.required) {
                    if (listener != null) {
                        listener.onRequiredFailed();
                    }
                } else {
                    pending.remove(request);

                    if (pending.size() == 0) {
                        if (listener != null) {
                            listener.onAllLoaded();
                        }
                    } else {
                        loadNext(context);
                    }
                }
            }

            @Override
            public void onLoadSuccessed(String s, Bitmap bitmap) {
                // instanceof is false for null, so a null bitmap skips the view and the callback
                // but still removes the request and moves on.
                if (bitmap instanceof Bitmap) {
                    if (request.view != null) request.view.setImageBitmap(bitmap);
                    if (request.callback != null) request.callback.onLoaded(bitmap);
                }
                pending.remove(request);

                if (pending.size() == 0) {
                    if (listener != null) {
                        listener.onAllLoaded();
                    }
                } else {
                    loadNext(context);
                }
            }
        };

        ImageLoadHelper.loadBitmapWithSuffix(
                context,
                request.url,
                request.sizeSuffix,
                cb
        );
    }

    public void enqueueImage(
            ImageView imageView,
            String url,
            String sizeSuffix,
            boolean required
    ) {
        pending.add(new LoadRequest(imageView, url, sizeSuffix, required, null));
    }

    /**
     * This request is callback only: it has no view, no size suffix and is never required, so a
     * failure just moves on to the next entry.
     */
    public void enqueueCallback(String url, LoadCallback callback) {
        pending.add(new LoadRequest(null, url, null, false, callback));
    }


}
