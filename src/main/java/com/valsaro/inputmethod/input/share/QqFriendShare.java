package com.valsaro.inputmethod.input.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputx.R;
import com.valsaro.share.ShareConfigData;
import com.valsaro.share.ShareHelper;

import java.io.File;
import java.util.List;

/**
 * QQ好友分享
 */
public final class QqFriendShare extends ShareHandler {

    public QqFriendShare(DialogHost host, Context context) {
        super(host, context);
    }

    @Override
    public void share(String absPath) {
        String packageName = context.getString(R.string.setting_qq_package);
        String className = context.getString(R.string.setting_qq_to_friend_classname);
        boolean isSuc = false;

        Context context = this.context;
        String[] mimeTypes = new String[]{"image/*"};
        String[] packages = new String[]{packageName};
        List<ShareConfigData> shareTargets = ShareHelper.queryShareTargets(context, mimeTypes, packages);
        for (ShareConfigData shareConfigData : shareTargets) {
            // Null entries are skipped, and the first match wins.
            if (shareConfigData != null && shareConfigData.qqAppId.equals(className)) {
                ShareHelper.shareTo(this.context, packageName, className, "image/*", absPath);
                isSuc = true;
                break;
            }
        }
        if (!isSuc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage(packageName);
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
