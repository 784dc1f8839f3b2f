/*
 * Loads the example's logback configuration. getLocation chooses the location, and a null location
 * leaves logback's current setup untouched. Otherwise the shared logger context is reset and
 * rebuilt by Joran from the URL that ResourceUtils resolves, so both classpath: and file locations
 * work.
 */
package com.evdaro.example;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.evdaro.logger.logback.loader.AbstractSprintLogging;

import java.io.FileNotFoundException;

import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * The application's loader: configures logback from -Dsprint.logging.config, else from the
 * example's own config.
 */
public class ExampleLogging extends AbstractSprintLogging {

    @Override
    public void loadConfiguration() {
        String location = getLocation("classpath:wlogging-example.xml");
        if (location == null) {
            return;
        }
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops the appenders and logger settings of any earlier configuration, so the new
        // file replaces it rather than adding to it.
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        try {
            configurator.doConfigure(ResourceUtils.getURL(location));
        } catch (JoranException | FileNotFoundException e) {
            // Load failures surface as an unchecked exception, since loadConfiguration declares no
            // checked ones.
            throw new IllegalStateException("Cannot load logging config " + location, e);
        }
    }
}
