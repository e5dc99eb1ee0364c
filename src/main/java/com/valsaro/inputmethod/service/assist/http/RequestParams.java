/*
 * Collects string parameters and renders them in three ways. The first is a URL-encoded query in
 * map order, used in the final URL. The second is a sorted, unencoded query with a leading "?",
 * used in the _abr_ path. The third is a sorted key-value concatenation with no separators, used
 * as the signing input.
 */
package com.valsaro.inputmethod.service.assist.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestParams {
    
    /**
     * Package-private so BaseApiRequest can read an existing _abr_ directly; ConcurrentHashMap
     * gives no iteration order.
     */
    Map<String, String> params = new ConcurrentHashMap<String, String>();

    /**
     * Add a parameter to the request.
     */
    public final void addParam(String key, String value) {
        // Null keys or values are dropped silently, since ConcurrentHashMap would throw on them.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
    /**
     * Keys and values are encoded as UTF-8 and joined in map iteration order, so two calls on
     * different maps with the same entries can differ in order.
     */
    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (String key: params.keySet()) {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            String encodedValue = URLEncoder.encode(params.get(key), "UTF-8");
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedKey);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

     /**
      * {method:x, a:1} gives "?a=1&method=x"; no params gives "".
      */
     public final String buildSortedQuery() {
        StringBuilder result = new StringBuilder();
        Set<String> keys = params.keySet();
        String[] keyArray = keys.toArray(new String[0]);
        Arrays.sort(keyArray);
          for (String key : keyArray) {
             String encodedValue = params.get(key);
            if (result.length() > 0) {
                result.append("&");
            } else {
                result.append("?");
            }
            result.append(key);
            result.append("=");
            result.append(encodedValue);
         }
        return result.toString();
     }
    /**
     * With sign true, sorted keys are each followed by their value with no separators; with sign
     * false, the encoded query from encodeParams is returned.
     */
    public final String buildQueryString(boolean sign) {
        if (sign) {
            StringBuilder result = new StringBuilder();
            Set<String> keys = params.keySet();
            Object[] keyArray = keys.toArray();
            Arrays.sort(keyArray);
            for (Object aKeyArray : keyArray) {
                result.append(aKeyArray);
                result.append(params.get(aKeyArray));
            }
            return result.toString();
        } else {
            try {
                return encodeParams();
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is always supported on Java, so this branch is not expected to run.
                return "";
            }
        }
    }
}
