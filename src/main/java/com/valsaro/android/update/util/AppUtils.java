package com.valsaro.android.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valsaro.android.update.HBUpdateConfig;

/**
 * 应用宝更新：打开了应用宝更新并且装有应用宝时，更新交给应用宝
 */
public class AppUtils {

    private static final String YINGYONGBAO_PACKAGE = "com.tencent.android.qqdownloader";

    public static boolean isYingYongBaoAvailable(Context context) {
        if (!HBUpdateConfig.isIsOpenYybUpdate()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(YINGYONGBAO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
