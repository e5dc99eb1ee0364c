/*
 * Stand-in for the maker's HTTP-DNS library (com.valsaro.httpdns), which is not in the first
 * commit. One resolved address of a host.
 */
package com.valsaro.httpdns.lookup;

public class HostRecord {
    /** The host name as requested. */
    public String host;
    /** The request URL with the host replaced by the resolved IP address. */
    public String address;
}
