/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.common.utils.Safes.
 */
package com.evdaro.framework.core.common.utils;

public final class Safes {

    private Safes() {
    }

    /**
     * "true" or "false" in any case, trimmed, give that value; anything else gives the fallback.
     */
    public static boolean toBoolean(String value, boolean fallback) {
        String trimmed = value == null ? "" : value.trim();
        if ("true".equalsIgnoreCase(trimmed)) {
            return true;
        }
        if ("false".equalsIgnoreCase(trimmed)) {
            return false;
        }
        return fallback;
    }
}
