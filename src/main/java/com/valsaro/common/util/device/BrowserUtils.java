/*
 * Opens a URL with an ACTION_VIEW intent, pinned to a browsable activity when AppInfoUtils finds
 * one. The intent is started only after confirming that some activity can handle it, so a missing
 * handler yields false instead of an exception.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * 浏览器相关方法。
 */
public final class BrowserUtils {
    /**
     * 判断是否存在可以处理该Intent的应用。
     *
     * @param context
     * @param intent : the Intent.
     * @return
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager
                    .queryIntentActivities(intent, 0);
            // Any match counts; a null context or a failing query lands in the catch and reports
            // false.
            if (list.size() > 0) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean openInBrowser(Context context, String url) {
        try {
            Intent intent = buildBrowserIntent(context, url);
            if (canResolveIntent(context, intent)) {
                context.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent buildBrowserIntent(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ResolveInfo ri = AppInfoUtils.resolveBrowsableActivity(context, url);
        if (ri != null) {
            // Without a resolved activity the intent stays implicit and the system picks a
            // handler.
            intent.setClassName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
        }
        // NEW_TASK lets a non-Activity context start it; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance at the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
}
