/*
 * Supplies the drawable shown as a key superscript and decides whether the superscript for an id
 * is shown. For source 512 it takes the download client's last task and, if that task has a URL,
 * loads the image asynchronously and keeps it in remoteDrawable. Until a load succeeds, callers
 * get the lazily created default resource drawable. assistService and keyboardService are public
 * and dereferenced without null checks on the 512 path, so they must be assigned after
 * construction before either interface method is called with 512.
 */
package com.valsaro.inputmethod.input.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.input.controller.api.SuperscriptController;
import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.ResourceDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputx.R;

public final class SuperscriptProvider implements SuperscriptController {
    /**
     * Set only from the image-load callback after a non-null bitmap arrives, and null until then.
     * Once set, getView returns it for source 512 without loading again.
     */
    TintableDrawable remoteDrawable;
    private TintableDrawable defaultDrawable;
    public AppComponents keyboardService;
    Context context;
    public AssistClient assistService;

    public SuperscriptProvider(Context context) {
        this.context = context;
    }

    /**
     * Creates the resource drawable on first use, so getDefaultDrawable and getView share one
     * instance.
     */
    private void initDefaultDrawable() {
        if (this.defaultDrawable == null) {
            this.defaultDrawable = new ResourceDrawable(this.context, R.drawable.superscript_bg);
        }
    }

    public final TintableDrawable getDefaultDrawable() {
        initDefaultDrawable();
        return this.defaultDrawable;
    }

    /**
     * Starts an asynchronous bitmap load of the task URL, and the callback fills remoteDrawable. A
     * failed load does nothing, so the default drawable stays in use and the next getView call
     * tries again.
     */
    public final void loadSuperscript(DownloadTask downloadTask) {
        String url = downloadTask.getUrl();
        ImageLoadHelper.loadBitmapWithCallback(this.context, url, new ImageLoadCallback() {
            @Override
            public final void onLoadFailed(String loadedUrl, String error) {
            }

            @Override
            public final void onLoadSuccessed(String loadedUrl, Bitmap bitmap) {
                // A null bitmap leaves remoteDrawable unchanged.
                if (bitmap != null) {
                    TintableDrawable placeholder = SuperscriptProvider.this.getDefaultDrawable();
                    int intrinsicWidth = placeholder.getIntrinsicWidth();
                    int intrinsicHeight = placeholder.getIntrinsicHeight();
                    // Only bitmaps outside one to two times the default size are scaled
                    if (bitmap.getWidth() > intrinsicWidth + intrinsicWidth || bitmap.getHeight() > intrinsicHeight + intrinsicHeight || bitmap.getWidth() < intrinsicWidth || bitmap.getHeight() < intrinsicHeight) {
                        // Each ratio compares one side of the default with that side of the
                        // bitmap, and the larger ratio is kept. With a 40x40 default, a 200x100
                        // bitmap gives 0.2 and 0.4, so 0.4 goes to setLevel. A 20x30 bitmap gives
                        // 2.0 and about 1.33, so 2.0 is used. A 60x70 bitmap lies within range and
                        // takes the else branch, with no setLevel call.
                        float width = ((float) intrinsicWidth) / ((float) bitmap.getWidth());
                        float height = ((float) intrinsicHeight) / ((float) bitmap.getHeight());
                        if (width <= height) {
                            width = height;
                        }
                        BitmapWrapperDrawable bitmapWrapperDrawable = new BitmapWrapperDrawable(BitmapUtils.toBitmapDrawable(SuperscriptProvider.this.context, bitmap), loadedUrl);
                        bitmapWrapperDrawable.setLevel(width);
                        SuperscriptProvider.this.remoteDrawable = bitmapWrapperDrawable;
                    } else {
                        SuperscriptProvider.this.remoteDrawable = new BitmapWrapperDrawable(BitmapUtils.toBitmapDrawable(SuperscriptProvider.this.context, bitmap), loadedUrl);
                    }
                }
            }
        });
    }

    @Override
    public final boolean isFeatureEnabled(int id) {
        // Only id 512 can yield true. When the download client is present and available, the
        // result is true. When it is present but unavailable, the result follows
        // preferences.haveNewVersion. With no client the switch breaks to false, and every other
        // id returns false.
        boolean enabled = true;
        switch (id) {
            case 512:
                DownloadServiceClient client = this.assistService.getStatsApi();
                if (client != null) {
                    if (!client.isAvailable()) {
                        enabled = this.keyboardService.preferences.haveNewVersion;
                    }
                    return enabled;
                }
                break;
        }
        return false;
    }

    @Override
    public final TintableDrawable getView(int sourceId) {
        // For 512 with a last task whose URL is non-empty, this returns the cached remote drawable
        // or starts a load and falls through to the default. Each call made while remoteDrawable
        // is still null starts another load. A missing client, task or URL also falls through to
        // the default.
        if (sourceId == 512) {
            DownloadServiceClient client = this.assistService.getStatsApi();
            DownloadTask task = client != null ? client.getLastTask() : null;
            if (task != null && !TextUtils.isEmpty(task.getUrl())) {
                if (this.remoteDrawable != null) {
                    return this.remoteDrawable;
                }
                loadSuperscript(task);
            }
        }
        initDefaultDrawable();
        return this.defaultDrawable;
    }
}
