/*
 * Holds one route template and the class it maps to, and pulls parameters out of a concrete URI.
 * Template nodes are walked in step with the parsed URI's nodes. Each parameter node takes the
 * value at the same position, then query parameters are added on top. Equality, hashing and
 * toString go by path.
 */
package com.minebex.router.params;

import android.net.Uri;

import com.minebex.router.core.UriNode;

import java.util.HashMap;
import java.util.Map;

public final class RouteParams {

    public UriNode rootNode;
    public Class<? extends ValueSupplier> targetClass;
    private String path;

    /**
     * 提取route参数
     */
    public final Map<String, Object> extractParams(Uri toParse) {
        Map<String, Object> params = new HashMap<>();
        UriNode uriNodeTemplate = rootNode.next;
        UriNode uriNodeTo = UriNode.parse(toParse);
        // The parsed URI is advanced before the null check, which lines its first node up with
        // rootNode.next. The URI needs at least as many nodes as the template, or uriNodeTo
        // becomes null at a parameter.
        while (true) {
            uriNodeTo = uriNodeTo.next;
            if (uriNodeTemplate == null) {
                break;
            }
            if (uriNodeTemplate.isParam()) {
                String name = uriNodeTemplate.name();
                String value = uriNodeTo.value;
                params.put(name, value);
            }
            uriNodeTemplate = uriNodeTemplate.next;
        }
        // query参数
        for (String key : toParse.getQueryParameterNames()) {
            params.put(key, toParse.getQueryParameter(key));
        }
        return params;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof RouteParams) {
            String key = ((RouteParams) obj).path;
            // Uses only path, so two entries with the same path are equal whatever their target
            // class.
            return key.equals(path);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return path.hashCode();
    }

    @Override
    public final String toString() {
        return path + " => " + targetClass;
    }
}
