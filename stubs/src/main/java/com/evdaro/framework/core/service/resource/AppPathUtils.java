/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.service.resource.AppPathUtils:
 * base path from system property "app.base.path" (else the working directory), logs path from
 * "app.logs.path" (else <base>/logs).
 */
package com.evdaro.framework.core.service.resource;

import java.io.File;

public final class AppPathUtils {

    private AppPathUtils() {
    }

    public static String getAppBasePath() {
        return System.getProperty("app.base.path", System.getProperty("user.dir"));
    }

    public static String getAppLogsPath() {
        return System.getProperty("app.logs.path", appendPath(getAppBasePath(), "logs"));
    }

    /**
     * Joins two parts with one separator.
     */
    public static String appendPath(String path, String child) {
        return new File(path, child).getPath();
    }
}
