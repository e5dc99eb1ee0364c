/*
 * Fills macro placeholders in tracking URLs with device values and removes any that remain; it
 * also offers a Base64-to-UTF-8 helper and a table of retry delays. replaceMacros walks MACRO_KEYS
 * in order, taking deviceInfos for device keys and fixed or generated values for the rest.
 */
package com.valsaro.minebex.tracking;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 替换URL中的宏定义__XXX__.
 */
public final class MacroReplacer {

	// 重试延时1，2,3
	public static final long RETRY_DELAYS_MS[] = { 5000, 30000, 60000 };

	/**
	 * URL-encoded once when the class loads; urlEncode returns null on failure.
	 */
	private static final String appName = urlEncode("示例");

	/**
	 * 宏定义
	 */
	public static final String[] MACRO_KEYS = { "__OS__", "__IMEI__",
			"__ANDROIDID__", "__ANDROIDID1__", "__MAC__", "__MAC1__",
			"__APP__", "__REQUESTID__" };

	/**
	 * base64解码.
	 *
	 * @param base64
	 * @return
	 */
	public static String decodeBase64(String base64) {
		try {
			// Flag 0 is Base64.DEFAULT; on any decoding failure the input string is returned
			// unchanged.
			byte[] bcontent = Base64.decode(base64, 0);
			return new String(bcontent, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * url encode.
	 *
	 * @param url
	 * @return
	 */
	private static String urlEncode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 替换素材中的宏定义，缺少的设备信息替换为空串.
	 * @param urls
	 * @param deviceInfos
	 * @return
	 */
	public static String replaceMacros(String urls, Map<String, String> deviceInfos) {
		for (String key : MACRO_KEYS) {
			if (!urls.contains(key)) {
				continue;
			}
			String value = "";
			if ("__OS__".equals(key)) {
				value = "0";
			} else if ("__APP__".equals(key)) {
				value = appName;
			} else if ("__IMEI__".equals(key)) {
				if (deviceInfos!=null && deviceInfos.get("imei") != null)
					value = deviceInfos.get("imei");
			} else if ("__ANDROIDID__".equals(key)) {
				if (deviceInfos!=null && deviceInfos.get("android_id") != null)
					value = deviceInfos.get("android_id");
			} else if ("__ANDROIDID1__".equals(key)) {
				if (deviceInfos!=null && deviceInfos.get("android_id1") != null)
					value = deviceInfos.get("android_id1");
			} else if ("__MAC__".equals(key)) {
				if (deviceInfos!=null && deviceInfos.get("mac") != null)
					value = deviceInfos.get("mac");
			} else if ("__MAC1__".equals(key)) {
				if (deviceInfos!=null && deviceInfos.get("mac1") != null)
					value = deviceInfos.get("mac1");
			} else if ("__REQUESTID__".equals(key)) {

			    // String.replace substitutes every occurrence, so all __REQUESTID__ marks in one
			    // call share a single UUID.
			    value = UUID.randomUUID().toString();
			}
			urls = urls.replace(key, value);
		}

		// Removes any other __word__ placeholders, so "a?os=__OS__&x=__FOO__" becomes "a?os=0&x="
		// after the loop sets __OS__ to 0.
		urls = urls.replaceAll("__\\w+__", "");
		return urls;
	}

}
