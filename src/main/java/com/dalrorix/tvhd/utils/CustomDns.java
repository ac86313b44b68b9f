/*
 * Resolves hostnames for OkHttp: names found in hostToIp go to their fixed IP, and every other
 * name goes to the system DNS.
 */
package com.dalrorix.tvhd.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

/**
 * 指定域名解析到固定 IP，其余走系统 DNS
 */
public class CustomDns implements Dns {
    private final Map<String, String> hostToIp;

    public CustomDns(Map<String, String> hostToIp) {
        this.hostToIp = hostToIp;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Matching is by exact string, so case and subdomains must match a key exactly.
        String ip = hostToIp.get(hostname);
        if (ip != null) {
            // An IP literal is parsed without a DNS query; a host name stored as the value would
            // be looked up normally.
            return Collections.singletonList(InetAddress.getByName(ip));
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
