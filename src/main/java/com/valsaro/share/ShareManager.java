/*
 * Drives a single share. Builder fills in defaults, appends the process-wide queryParams to the
 * link and packs everything into a ShareParams. share then adjusts those params for the chosen
 * type code and hands them to a ShareStrategy from ShareFactory. Depending on the type, the
 * strategy runs at once or only after the image at imageUrl has been downloaded, so share can
 * return before anything is sent. Strategy exceptions surface as a toast rather than propagating.
 */
package com.valsaro.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.share.listener.CompletionListener;
import com.valsaro.share.listener.ResultListener;
import com.valsaro.share.util.ShareUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShareManager {
    ShareStrategy.Listener callback;
    ShareParams params;

    String source;

    // 追加到分享链接上的公共参数
    static Map<String, String> queryParams;

    /**
     * 分享构造者
     *
     * @see Builder
     */
    public static final class Builder {

        private ShareStrategy.Listener callback;

        private String source;

        private String shareId;

        public String title;

        public String description;

        public String imageUrl;

        public String url;

        private boolean withImage;

        public Bitmap image;

        private String localPath;

        public boolean forceImage;
        private boolean noImage;

        private String subtitle;

        private String channel;

        private String extra;

        private int count;

        private ResultListener resultListener;

        private CompletionListener completionListener;

        private String extraData;

        private List<String> images;


        /**
         * A missing title, description, image URL or link is replaced by a fixed fallback, which
         * is also written back into this Builder.
         */
        public ShareManager build() {

            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "http://img.shop.example/image/app_share_pic.png";
            }
            if (TextUtils.isEmpty(title)) {
                title = "示例商城-母婴正品特卖";
            }
            if (TextUtils.isEmpty(description)) {
                description = "示例商城（shop.example），中国最大的母婴特卖网站！";
            }
            if (TextUtils.isEmpty(url)) {
                url = "http://m.shop.example";
            }

            // Rebuilds the link with its own query first, then appends each common parameter the
            // link does not already carry, so the link's values win on a clash. For example, a
            // link with ?from=app merged with {from=x, uid=7} ends with from=app&uid=7. Any
            // exception leaves url unchanged, since it is assigned only after the build succeeds.
            if (queryParams != null && !queryParams.isEmpty()) {
                try {
                    Uri oldUri = Uri.parse(url);
                    Set<String> paramNames = oldUri.getQueryParameterNames();
                    Uri.Builder uriBuilder = oldUri.buildUpon().clearQuery();
                    if (paramNames != null && !paramNames.isEmpty()) {
                        Iterator it = paramNames.iterator();
                        String name;

                        while (it.hasNext()) {
                            name = (String) it.next();
                            uriBuilder.appendQueryParameter(name, oldUri.getQueryParameter(name));
                        }
                    }

                    Iterator it = queryParams.keySet().iterator();
                    String name;

                    while (it.hasNext()) {
                        name = (String) it.next();
                        if (paramNames != null && !paramNames.contains(name)) {
                            uriBuilder.appendQueryParameter(name, queryParams.get(name));
                        }
                    }

                    url = uriBuilder.build().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The values are copied into a fresh ShareParams, so reassigning Builder fields
            // afterwards does not affect the built manager.
            ShareManager share = new ShareManager();

            ShareParams params = new ShareParams();
            params.shareId = shareId;
            params.title = title;
            params.description = description;
            params.imageUrl = imageUrl;
            params.url = url;
            params.withImage = withImage;
            params.image = image;
            params.localPath = localPath;
            params.forceImage = forceImage;
            params.noImage = noImage;
            params.subtitle = subtitle;
            params.channel = channel;
            params.extra = extra;
            params.count = count;
            params.resultListener = resultListener;
            params.completionListener = completionListener;

            params.extraData = extraData;
            params.images = images;

            share.callback = callback;
            share.params = params;

            share.source = source;
            return share;
        }
    }


    /**
     * 无界面的分享<br>
     *
     * @param type
     */
    public final void share(final Context context, int type) {
        // A manager without params does nothing.
        if (params == null) {
            return;
        }
        // mode, extras and source are reset on every call, so values left by an earlier share on
        // the same params do not carry over.
        params.mode = 0;
        params.extras = null;
        params.source = this.source;

        // 如果分享图片不为空, 朋友圈改成 朋友圈图片
        if ((params.image != null) && type == 3) {
            // With a bitmap present, timeline (3) becomes timeline image (9). For WeChat friend
            // (2), forceImage is set unless noImage is true, in which case the bitmap is dropped.
            type = 9;
        } else if (params.image != null && type == 2) {
            if (!params.noImage) {
                params.forceImage = true;
            } else {
                params.image = null;
            }
        }

        // ShareFactory picks the strategy for the final type code, after the 3-to-9 switch.
        final ShareStrategy strategy = ShareFactory.create(type);
        if (strategy != null) {
            strategy.setListener(new ShareStrategy.Listener() {

            });
            strategy.setCallback(new ShareStrategy.Callback() {
                @Override
                public void onShareResult(boolean success, String platform, ShareParams shareParams, String errMsg) {
                }
            });
        }

        // 跳过下载图片逻辑
        if (type == 1 || type == 11 || type == 15 || type == 5 || type == 6 || type == 7 || type == 8) {
            // These codes (Qzone, save image, open WeChat, QQ friend, copy, home and SMS, by the
            // table below) skip the image download and go straight to the strategy.
            try {
                strategy.share(context, params);
            } catch (Exception e) {
                ShareUtils.showToast(context, "分享失败");
            }
        } else if (!TextUtils.isEmpty(params.localPath)) {
            // 如果传入图片的本地路径
            try {
                // A non-empty local path also bypasses the download.
                strategy.share(context, params);
            } catch (Exception e) {
                ShareUtils.showToast(context, "分享失败");
            }
        } else {
            if (params.image == null) {
                // Asynchronous: share returns immediately and the strategy runs from the load
                // callback. The downloaded bitmap is stored in params.image, so a later share on
                // this manager skips the download.
                ImageLoadHelper.loadBitmapWithCallback(context, params.imageUrl, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccessed(String url, Bitmap imagePath) {
                        // A successful load that delivers no bitmap ends silently, with neither a
                        // share nor a toast.
                        if ((imagePath == null || !(imagePath instanceof Bitmap))) {
                            return;
                        }
                        try {
                            params.image = imagePath;
                            strategy.share(context, params);
                        } catch (Exception e) {
                            ShareUtils.showToast(context, "分享失败");
                        }
                    }

                    @Override
                    public void onLoadFailed(String url, String error) {
                        Log.e("ShareServer", url + " " + error);
                        ShareUtils.showToast(context, "分享失败");
                    }
                });
            } else {
                try {
                    strategy.share(context, params);
                } catch (Exception e) {
                    ShareUtils.showToast(context, "分享失败");
                }

            }

        }

        // Local table pairing each type code with a Chinese channel name: 3 and 10 both read as
        // timeline, 9 as timeline image, and 7 is empty.
        Map<Integer, String> shareMap = new HashMap<>();
        shareMap.put(1, "QQ空间");
        shareMap.put(2, "微信好友");
        shareMap.put(3, "朋友圈");
        shareMap.put(9, "朋友圈图片");
        shareMap.put(10, "朋友圈");
        shareMap.put(4, "新浪微博");
        shareMap.put(5, "QQ好友");
        shareMap.put(6, "复制信息");
        shareMap.put(7, "");
        shareMap.put(8, "短信");
        shareMap.put(13, "二维码");
        shareMap.put(11, "保存图片");
        shareMap.put(12, "小程序");
        shareMap.put(15, "打开微信");
    }


}
