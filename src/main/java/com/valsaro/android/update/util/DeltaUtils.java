package com.valsaro.android.update.util;

/**
 * 增量更新：合成补丁需要的 bspatch 库不在这个构建里，所以增量更新不可用，总是下载完整安装包
 */
public class DeltaUtils {

    public static boolean isReady() {
        return false;
    }
}
