/*
 * Stand-in for the maker's HTTP-DNS library (com.valsaro.httpdns), which is not in the first
 * commit. It has no HTTP-DNS service to ask: it resolves through the system resolver and gives
 * each address as the request URL with the host replaced by that IP.
 */
package com.valsaro.httpdns.lookup;

import java.net.InetAddress;
import java.net.URI;

public final class DnsResolver {
    private static final DnsResolver INSTANCE = new DnsResolver();

    private DnsResolver() {
    }

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    /** The records for the URL's host, or null when the URL has no host or does not resolve. */
    public HostRecord[] resolve(String url) {
        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            if (host == null) {
                return null;
            }
            InetAddress[] addresses = InetAddress.getAllByName(host);
            HostRecord[] records = new HostRecord[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                HostRecord record = new HostRecord();
                record.host = host;
                record.address = new URI(uri.getScheme(), uri.getUserInfo(), addresses[i].getHostAddress(),
                        uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment()).toString();
                records[i] = record;
            }
            return records;
        } catch (Exception e) {
            return null;
        }
    }
}
