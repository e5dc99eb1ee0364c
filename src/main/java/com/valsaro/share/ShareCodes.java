/*
 * Translates between platform share codes and WeChat type constants: 2, 3 and 13 map to 1, 2 and
 * 3, toPlatformType inverts this exactly, and any other input yields -1.
 */
package com.valsaro.share;

public final class ShareCodes {

    /**
     * 映射到微信接口中的 Type 常量
     */
    public static final int toWechatType(final int type) {
        if (type == 2) {
            return 1;
        } else if (type == 3) {
            return 2;
        } else if (type == 13) {
            return 3;
        }
        return -1;
    }

    /**
     * 根据 微信分享方式, 映射到 平台接口
     */
    public static final int toPlatformType(int type) {
        if (type == 1) {
            return 2;
        }
        if (type == 2) {
            return 3;
        }
        if (type == 3) return 13;
        return -1;
    }

}
