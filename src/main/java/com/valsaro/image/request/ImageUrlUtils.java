package com.valsaro.image.request;

import android.text.TextUtils;

public final class ImageUrlUtils {
    /**
     * 图片CDN支持命令字尾，语法：“!<前缀>-<宽>x<高>”
     *
     * 此方法仅对以 .jpg/.webp/.png 结尾的url加上命令字尾；
     * 如果url中最后一个"!"之前的部分以上述扩展名结尾，先去掉该"!"及其后的内容再拼接。
     * suffix为空时原样返回url。
     * @param url
     * @param suffix
     * @return
     */
    public static String appendImageSuffix(String url, String suffix){
        // A null url throws NullPointerException. Case is ignored, so "A.PNG" qualifies, but a
        // query string after the extension does not.
        boolean isImage = hasImageExtension(url);
        int index = url.lastIndexOf("!");
        boolean hasSuffix = index >= 0 && hasImageExtension(url.substring(0, index));
        if(!TextUtils.isEmpty(suffix) && (isImage || hasSuffix)){
            // For example, "p/a.png" with "!s-80x80" gives "p/a.png!s-80x80". An existing suffix
            // after the extension, as in "p/a.png!s-40x40", is replaced.
            if(hasSuffix){
                url = url.substring(0, index);
            }
            url = url + suffix;
        }
        return url;
    }

    private static boolean hasImageExtension(String url){
        String lower = url.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".webp") || lower.endsWith(".png");
    }

}
