/*
 * Collects string parameters and turns them into text in three ways. For _abr_ it gives a sorted,
 * unencoded query. For signing it gives sorted keys joined to their values. For the final URL it
 * gives a URL-encoded query.
 */
package com.valsaro.minebex.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * URL Parameters builder
 */
public final class ParamBuilder {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why put() filters them. Its
     * iteration order is unspecified, so every output that needs a fixed order sorts first.
     */
    Map<String, String> params = new ConcurrentHashMap<>();

    /**
     * Url-encode Map中的key和对应的value
     *
     * @return 转换成encode后的url
     */
    private String encodeParams() throws UnsupportedEncodingException {
        // Uses map order, not sorted order, and form encoding, so a space becomes "+".
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            String finalKey = URLEncoder.encode(key, "UTF-8");
            String finalValue = URLEncoder.encode(params.get(key), "UTF-8");
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(finalKey);
            builder.append("=");
            builder.append(finalValue);
        }

        return builder.toString();
    }

    /**
     * Query string
     */
    public final String toQueryString() {
        StringBuilder builder = new StringBuilder();
        // Sorted and unencoded, with "?" before the first pair; {b=2, a=1} gives "?a=1&b=2", and
        // an empty map gives "".
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        for (String key : keys) {
            String value = params.get(key);
            if (builder.length() > 0) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            builder.append(key);
            builder.append("=");
            builder.append(value);
        }

        return builder.toString();
    }

    /**
     * 获取待签名的字符串
     *
     * @param forSign 仅做签名用
     * @return 构建的字符串
     */
    public final String toSignString(boolean forSign) {
        if (forSign) {// 只有在存在签名的情况下，才会对key进行排序和拼接
            // Has no separators: {b=2, a=1} gives "a1b2".
            StringBuilder builder = new StringBuilder();
            // 根据KEY进行字典排序
            Object[] keys = this.params.keySet().toArray();
            Arrays.sort(keys);
            for (Object key : keys) {
                builder.append(key);
                builder.append(this.params.get(key));
            }
            return builder.toString();
        }
        // 将参数字段Encode化
        String queryString = "";
        // If the encoding is not supported, it returns "".
        try {
            queryString = encodeParams();
        } catch (UnsupportedEncodingException e) {

        }

        return queryString;
    }

    /**
     * 添加一个参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public final void put(String key, String value) {
        // A pair with a null key or value is silently skipped.
        if (key != null && value != null) {
            this.params.put(key, value);
        }
    }
}
