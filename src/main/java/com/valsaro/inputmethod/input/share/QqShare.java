package com.valsaro.inputmethod.input.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.valsaro.inputmethod.input.ime.DialogHost;

import java.io.File;
import java.util.List;

/**
 * QQ分享
 */
public final class QqShare extends ShareHandler {
    public QqShare(DialogHost host, Context context) {
        super(host, context);
    }

    @Override
    public void share(String absPath) {
        String packageName = "com.tencent.mobileqq";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // 查找QQ中可接收图片分享的Activity
        String qqActivity = null;
        Intent queryIntent = new Intent("android.intent.action.SEND", null);
        queryIntent.addCategory("android.intent.category.DEFAULT");
        queryIntent.setType("image/*");
        // The query covers every installed app; the loop below keeps only the fixed package.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(queryIntent, 0);
        if ((resolveInfoList != null) && (!resolveInfoList.isEmpty())) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ((resolveInfo != null) && (resolveInfo.activityInfo != null)) {
                    if (resolveInfo.activityInfo.packageName.equals("com.tencent.mobileqq")) {
                        qqActivity = resolveInfo.activityInfo.name;
                        break;
                    }
                }
            }
        }
        // The class name is set explicitly, so no chooser is shown.
        if (qqActivity != null) {
            intent.setClassName(packageName, qqActivity);
            File file = new File(absPath);
            if (file.exists()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this.context, "com.valsaro.inputx.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                shareHost.launchActivity(intent);
            }
        }
    }
}
