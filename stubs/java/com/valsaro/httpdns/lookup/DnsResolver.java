/*
 * Stand-in for the maker's HTTP-DNS library (com.valsaro.httpdns), which is not in the first
 * commit. It has no HTTP-DNS service to ask, so it answers no records and looks nothing up: each
 * request keeps its host (and goes through the device's proxy, if one is set).
 */
package com.valsaro.httpdns.lookup;

public final class DnsResolver {
    private static final DnsResolver INSTANCE = new DnsResolver();

    private DnsResolver() {
    }

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    /** The records for the URL's host: none, as there is no HTTP-DNS service to ask. */
    public HostRecord[] resolve(String url) {
        return new HostRecord[0];
    }
}
