/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.common.utils.NetUtils.
 */
package com.evdaro.framework.core.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetUtils {

    private NetUtils() {
    }

    /**
     * This host's address, or the loopback address when the host name does not resolve.
     */
    public static InetAddress getLocalAddress() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }
}
