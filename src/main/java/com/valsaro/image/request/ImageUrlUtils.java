package com.valsaro.image.request;

import android.text.TextUtils;

public final class ImageUrlUtils {
    /**
     * 图片CDN支持命令字尾，语法：“!<前缀>-<宽>x<高>”
     *
     * 此方法仅对以 .jpg/.wep/.png 结尾的url加上命令字尾；
     * 如果url中已含有"!"，先去掉最后一个"!"及其后的内容再拼接。
     * suffix为空时原样返回url。
     * @param url
     * @param suffix
     * @return
     */
    public static String appendImageSuffix(String url, String suffix){
        // A null url throws NullPointerException. Case is ignored, so "A.PNG" qualifies, but a
        // query string after the extension does not.
        boolean isImage = url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".wep") || url.toLowerCase().endsWith(".png");
        if(!TextUtils.isEmpty(suffix) && isImage){
            // For example, "p/a.png" with "!s-80x80" gives "p/a.png!s-80x80". Since the url must
            // end in an extension, any "!" lies before it, and cutting at the last "!" drops the
            // extension too.
            if(url.contains("!")){
                int index = url.lastIndexOf("!");
                url = url.substring(0, index);
            }
            url = url + suffix;
        }
        return url;
    }

}
