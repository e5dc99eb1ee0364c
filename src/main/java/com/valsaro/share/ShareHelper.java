/*
 * Finds the installed activities that accept a send of a given MIME type and launches a share to
 * one of them. queryShareTargets resolves ACTION_SEND handlers for the first configured type and
 * stores each as a ShareConfigData: package in siteUrl, activity class in qqAppId, label in
 * weiboAppKey and MIME type in wechatAppId. It then adjusts labels and types for packages named in
 * string resources and keeps those matching the first configured package prefix. shareTo builds an
 * explicit send intent. When WeChatHelper reports the SDK usable and the target is one of two
 * WeChat share screens, it instead hands the path to shareByType, which sends through
 * WeChatHelper.
 */
package com.valsaro.share;

import com.valsaro.inputx.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 根据type,确定分享入口
 */
public final class ShareHelper {
    private static final Pattern urlPattern = Pattern
            .compile("(http:)|(https:)|(www\\.)");

    /**
     * A non-empty string means a file share, and a null or empty one means text.
     */
    private static int resolveType(String type) {
        if ((type != null) && (type.length() > 0))
            return ShareMode.FILE;
        return ShareMode.TEXT;
    }

    /**
     * typeCfg and packagesCfg must each hold at least one element. A missing type is swallowed by
     * the catch and yields an empty list, but a missing package prefix throws once any target was
     * found. The result order follows HashMap iteration and is unspecified.
     */
    public static List<ShareConfigData> queryShareTargets(Context context, String[] typeCfg, String[] packagesCfg) {
        HashMap<String, ShareConfigData> hashMap = new HashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            // only the first configured type is queried
            for (int pos = 0; pos <= 0; ++pos) {
                String type = typeCfg[0];
                Intent intent = new Intent("android.intent.action.SEND", null);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setType(type);

                List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolves != null) {
                    for (ResolveInfo resolve : resolves) {
                        ActivityInfo aInfo = resolve.activityInfo;
                        // Package plus class name is the key, so an activity listed twice is
                        // merged and only its type is refreshed.
                        String key = aInfo.packageName + aInfo.name;

                        ShareConfigData item;
                        try {
                            if (hashMap.containsKey(key)) {
                                item = hashMap.get(key);
                                item.wechatAppId = type;
                            } else {
                                item = new ShareConfigData();
                                item.siteUrl = aInfo.packageName;
                                item.qqAppId = aInfo.name;
                                item.weiboAppKey = resolve.loadLabel(pm).toString();
                                item.icon = resolve.loadIcon(pm);
                                item.wechatAppId = type;

                                hashMap.put(key, item);
                            }
                        } catch (UnsatisfiedLinkError ignor) {
                            continue;
                        }

                        // Packages named in resources get fixed labels. These run after the put,
                        // so they change the stored item.
                        if (context.getString(R.string.setting_qq_package).equalsIgnoreCase(aInfo.packageName)
                                && context.getString(R.string.setting_qq_to_friend_classname).equalsIgnoreCase(aInfo.name)) {
                            item.weiboAppKey = context.getString(R.string.share_to_qq_friend);
                        }
                        if (context.getString(R.string.setting_renren_package).equalsIgnoreCase(aInfo.packageName)) {
                            item.weiboAppKey = context.getString(R.string.share_to_renren);
                        }
                        if (context.getString(R.string.setting_qzone_package).equalsIgnoreCase(aInfo.packageName)) {
                            item.weiboAppKey = context.getString(R.string.share_to_qzone);
                        }
                        if (context.getString(R.string.setting_sina_weibo_package).equalsIgnoreCase(aInfo.packageName)
                                || context.getString(R.string.setting_tencent_wblog_package).equalsIgnoreCase(aInfo.packageName)
                                || context.getString(R.string.setting_qzone_package).equalsIgnoreCase(aInfo.packageName)
                                || context.getString(R.string.setting_momo_package).equalsIgnoreCase(aInfo.packageName)) {
                            // These packages are recorded as image shares whatever type was
                            // queried.
                            item.wechatAppId = "image/*";
                        } else if (context.getString(R.string.setting_sougou_ime_package).equalsIgnoreCase(aInfo.packageName)) {
                            // Removing after insertion keeps this package out of the results even
                            // though it resolved.
                            hashMap.remove(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while querying keeps whatever was collected so far.
            ;
        }

        List<ShareConfigData> result = new ArrayList<>();
        Collection<ShareConfigData> configs = hashMap.values();
        String url, pkg;
        // only the first configured package prefix is matched
        for (int i = 0; i <= 0; ++i) {
            for (ShareConfigData config : configs) {
                if (config != null) {
                    url = config.siteUrl;
                    pkg = packagesCfg[i];

                    // Matches an exact package ignoring case, or a case-sensitive prefix: prefix
                    // com.example keeps com.example.app.
                    if (pkg.equalsIgnoreCase(url) || url.startsWith(pkg)) {
                        result.add(config);
                    }
                }
            }
        }

        return result;
    }

    /**
     * mineType must not be null when path is non-empty, and className must not be null when the
     * WeChat SDK is usable.
     */
    public static void shareTo(Context context, String packageName, String className, String mineType, String path) {
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.putExtra("android.intent.extra.TEXT", (String)null);
        localIntent.putExtra("sms_body", (String) null);
        localIntent.setType(mineType);

        if (!(context instanceof Activity)) {
            localIntent.setFlags(268435456);
        }

        if ((path != null) && (path.length() > 0)) {
            File file = new File(path);
            if (mineType.equals("image/*") && file.exists() && file.length() > 0L) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "com.valsaro.inputx.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                localIntent.putExtra("android.intent.extra.STREAM", uri);
            }
        }

        // When the SDK is usable, the two WeChat share screens are reached through it with scene 0
        // or 1 instead of the intent. Every other target is still launched explicitly, and a
        // missing activity is ignored.
        if (WeChatHelper.isWeChatAvailable(context)) {
            int flag;
            if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareImgUI")) {
                flag = 0;
            } else if (className.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                flag = 1;
            } else {
                localIntent.setComponent(new ComponentName(packageName, className));
                try {
                    context.startActivity(localIntent);
                } catch (ActivityNotFoundException e) {

                }
                return;
            }

            shareByType(path, flag);
        }
        else {
            localIntent.setComponent(new ComponentName(packageName, className));
            try {
                context.startActivity(localIntent);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    private static boolean shareDefault(int flag) {
        boolean result;
        if (flag == 0) {
            result = WeChatHelper.shareText((String)null, flag);
        }else {
            result = WeChatHelper.shareText((String)null, flag);
        }

        return result;
    }

    /**
     * A non-empty path is sent as an image through WeChatHelper.shareImage, and otherwise a
     * null-text message is sent. Returns false if no case matches.
     */
    private static boolean shareByType(String path, int flag) {
        boolean result = false;
        int type = resolveType(path);
        switch (type) {
            case ShareMode.TEXT:
                result = WeChatHelper.shareText((String) null, flag);
                break;
            case ShareMode.FILE:
                result = WeChatHelper.shareImage(path, flag);
                break;
            case ShareMode.IMAGE:
                result = shareDefault(flag);
                break;
        }

        return result;
    }

    static final class ShareMode {
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int FILE = 3;
        private static final int[] modes = { TEXT, IMAGE, FILE };

        /**
         * Returns a copy, so callers cannot alter the shared array.
         */
        public static int[] values() {
            return modes.clone();
        }

        protected ShareMode() {}
    }
}
