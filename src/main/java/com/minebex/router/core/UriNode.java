package com.minebex.router.core;

import android.net.Uri;

/**
 * A route URI as a chain of nodes: the host first, then one node per path segment. In a route
 * template a segment written ":name" is a parameter.
 */
public final class UriNode {

    public String value;
    public UriNode next;

    public UriNode(String value) {
        this.value = value;
    }

    public static UriNode parse(Uri uri) {
        UriNode root = new UriNode(uri.getHost());
        UriNode last = root;
        for (String segment : uri.getPathSegments()) {
            last.next = new UriNode(segment);
            last = last.next;
        }
        return root;
    }

    public boolean isParam() {
        return value != null && value.length() > 1 && value.charAt(0) == ':';
    }

    public String name() {
        return isParam() ? value.substring(1) : value;
    }
}
