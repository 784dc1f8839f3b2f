/*
 * Demonstrates the logging setup end to end. It loads the logback configuration, then logs at
 * several levels before the application container starts, including one trade line with an appname
 * MDC value. It starts the container, logs again, prints the error counter and the resolved app
 * and business log paths, then stops the container and the logback context. The error messages
 * themselves mark which errors are expected to be counted.
 */
package com.evdaro.example;

import ch.qos.logback.classic.LoggerContext;

import com.evdaro.common.metrics.Metrics;
import com.evdaro.framework.core.domain.ApplicationContainer;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ExampleApp {

    public static void main(String[] args) throws Throwable {
        // Configuration loads before any logging so the lines below go to the configured appenders
        // rather than to logback's default console setup.
        new ExampleLogging().loadConfiguration();
        Logger log = LoggerFactory.getLogger(ExampleApp.class);

        log.debug("debug line, below the console level");
        log.info("info before start");
        log.warn("warn before start");
        log.error("error before start, not counted", new IllegalStateException("example failure"));
        // The appname value is set only around the trade line and removed right after, so no later
        // line carries it.
        MDC.put("appname", "wlogging-example");
        LoggerFactory.getLogger("trade").info("order 1001 paid");
        MDC.remove("appname");

        ApplicationContainer container = new ApplicationContainer();
        container.start();
        log.info("info after start");
        log.error("error after start, counted");

        System.out.println("errorlog.occurrence.count = "
                + Metrics.counter("errorlog.occurrence.count").get().getCount());
        System.out.println("app log: " + new File(WLoggingEnvironmentSupport.getLogsPropertyValue(), "app.log"));
        System.out.println("business log: "
                + new File(WLoggingEnvironmentSupport.getBusinessLogsPropertyValue(), "trade.log"));
        // The container stops first, then the logback context; the appender tests rely on stopping
        // the context to end async worker threads.
        container.stop();
        ((LoggerContext) LoggerFactory.getILoggerFactory()).stop();
    }
}
