/*
 * Base for loaders that decide where a logging configuration file comes from. Class initialization
 * fills the sprint.logs system property with the application logs path when it is blank.
 * getLocation() then lets subclasses resolve a config location from system properties.
 */
package com.evdaro.logger.logback.loader;

import com.evdaro.framework.core.common.utils.Safes;
import com.evdaro.framework.core.service.resource.AppPathUtils;
import com.evdaro.logger.logback.utils.StringUtils;

public abstract class AbstractSprintLogging {

    private static final String SPRINT_LOGGING_CONFIG_PROPERTY = "sprint.logging.config";
    private static final String SPRINT_LOGGING_DEFAULT_CONFIG_ENABLED_PROPERTY = "sprint.logging.default.config.enabled";

    static{
        if (StringUtils.isBlank(System.getProperty("sprint.logs"))) {
            String loggingPath = AppPathUtils.getAppLogsPath();
            System.setProperty("sprint.logs", loggingPath);
        }
    }

    public abstract void loadConfiguration();

    protected String getLocation(String defaultLocation) {
        String location = System.getProperty(SPRINT_LOGGING_CONFIG_PROPERTY);
        // An explicit sprint.logging.config wins whatever the default-enabled flag says. A null
        // result means no location.
        if (StringUtils.isBlank(location)) {
            if (isDefaultConfigEnabled()) {
                return defaultLocation;
            } else {
                return null;
            }
        }
        return location;
    }

    private boolean isDefaultConfigEnabled() {
        String property = System.getProperty(SPRINT_LOGGING_DEFAULT_CONFIG_ENABLED_PROPERTY);
        // An absent property counts as enabled. Otherwise Safes.toBoolean decides, with true
        // passed as its fallback.
        return null == property || Safes.toBoolean(property, true);
    }


}
