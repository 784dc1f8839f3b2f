/*
 * Resolves the log directories, environment and application name that the logback appenders use,
 * creating directories on demand. A static flag starts false and is set once the application
 * lifecycle reports start; until then getEnvironment and getAppName use startup fallbacks instead
 * of EnvUtils. The business log directory comes from the first source with text: a system
 * property, then app-env.properties on the classpath, then a "business-logs" directory under the
 * app base path.
 */
package com.evdaro.logger.logback;

import com.google.common.base.Strings;
import com.evdaro.framework.core.common.io.ResourceReader;
import com.evdaro.framework.core.common.utils.EnvUtils;
import com.evdaro.framework.core.domain.enums.Environment;
import com.evdaro.framework.core.service.resource.AppPathUtils;
import com.evdaro.logger.logback.utils.StringUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.core.io.ClassPathResource;

public class WLoggingEnvironmentSupport {

    /**
     * Reads app-env.properties from the classpath and is shared by the business log path lookup
     * and the app name lookup.
     */
    private static final ResourceReader resourceReader = new ResourceReader(new ClassPathResource("app-env.properties"),
            true);

    /**
     * Package-private, so only this package can set it; WLoggingLifeCycle.start sets it to true.
     */
    static final AtomicBoolean APPLICATION_START_FINISHED = new AtomicBoolean(false);

    public static boolean appStartFinished() {
        return APPLICATION_START_FINISHED.get();
    }

    public static String getLogsPropertyValue() {
        String logsPath = AppPathUtils.getAppLogsPath();
        // Throws when no logs path has text; otherwise it tries to create the directory and
        // returns the path even if that fails.
        if (!StringUtils.hasText(logsPath)) {
            throw new IllegalStateException("WLogging无法正确的获取logPath属性值，请联系FD同学进行检查");
        }
        tryMakeDirs(logsPath);
        return logsPath;
    }

    /**
     * 获取业务日志文件的存放目录
     */
    public static String getBusinessLogsPropertyValue() {
        String businessLogs = System.getProperty("sprint.business.logs");
        if (!StringUtils.hasText(businessLogs)) {
            businessLogs = resourceReader.getParameter("sprint.business.logs");
        }
        // Still empty only if appendPath itself returned no text.
        if (!StringUtils.hasText(businessLogs)) {
            String basePath = AppPathUtils.getAppBasePath();
            businessLogs = AppPathUtils.appendPath(basePath, "business-logs");
        }
        if (!StringUtils.hasText(businessLogs)) {
            throw new IllegalStateException("WLogging无法正确的获取businessLogPath属性值，请联系FD同学进行检查");
        }
        tryMakeDirs(businessLogs);
        return businessLogs;
    }

    /**
     * 获取环境信息
     */
    public static Environment getEnvironment() {
        // Before startup finishes, DEV is returned whatever the real environment is.
        if (appStartFinished()) {
            return EnvUtils.environment();
        }
        return Environment.DEV;
    }

    /**
     * Best effort: a null or empty path is skipped, the mkdirs result is ignored and exceptions
     * are swallowed.
     */
    private static void tryMakeDirs(String path) {
        if (!Strings.isNullOrEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getAppName() {
        if (appStartFinished()) {
            return EnvUtils.appName();
        }
        // Lookup order before start: the "project.name" system property, then "name" in
        // app-env.properties, then "unknown_app".
        String property = System.getProperty("project.name");
        if (!StringUtils.hasText(property)) {
            property = getAppNameFromConfig();
        }
        if (!StringUtils.hasText(property)) {
            property = "unknown_app";
        }
        return property;
    }

    private static String getAppNameFromConfig() {
        return resourceReader.getParameter("name");
    }
}
