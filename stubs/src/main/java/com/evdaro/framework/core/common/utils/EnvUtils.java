/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.common.utils.EnvUtils:
 * environment from system property "env", app name from system property "project.name".
 */
package com.evdaro.framework.core.common.utils;

import com.evdaro.framework.core.domain.enums.Environment;

import java.util.Locale;

public final class EnvUtils {

    private EnvUtils() {
    }

    public static Environment environment() {
        return Environment.valueOf(System.getProperty("env", "dev").trim().toUpperCase(Locale.ROOT));
    }

    public static String appName() {
        return System.getProperty("project.name");
    }

    public static boolean prod() {
        return environment() == Environment.PROD;
    }
}
