/*
 * Returns the first private IPv4 address found on an interface that is up and not loopback, or ""
 * when there is none.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only site-local IPv4 addresses count, such as 192.168.x.x, 10.x.x.x or
                    // 172.16–31.x.x. The first match wins, in the order the interfaces are listed.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()
                            && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any error, including having no interfaces at all, also gives "".
            Logger.e(e);
        }
        return "";
    }
}
