/*
 * Checks which layout WConsoleAppender picks before the container starts. With includeLocation
 * unset or true, the line shows the full logger name and the caller line. With it false, the
 * logger name is abbreviated and the line is left out. An explicit layout pattern overrides all of
 * these.
 */
package com.evdaro.logger.logback.layout;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdaro.logger.logback.LogbackConfig.Console;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class WPatternLayoutTest {

    @Rule
    public Console out = new Console(false);

    /**
     * Each appender gets a logger of the same name with additivity off, so one call prints one
     * line; async is off so the text is ready without waiting.
     */
    private static String appender(String name, String properties) {
        return "<appender name='" + name + "' class='" + PACKAGE + "appender.WConsoleAppender'>"
                + "<async>false</async>" + properties + "</appender>"
                + "<logger name='" + name + "' additivity='false'><appender-ref ref='" + name + "'/></logger>";
    }

    private String logAndRead(String logger) {
        out.reset();
        LoggerFactory.getLogger(logger).info("message");
        return out.text().trim();
    }

    @Test
    public void devFormatBeforeStartIncludeLocationPicksBetaOrProdAndPatternWins() throws Exception {
        configure(appender("layout.dev", "")
                + appender("layout.beta", "<includeLocation>true</includeLocation>")
                + appender("layout.prod", "<includeLocation>false</includeLocation>")
                + appender("layout.pattern", "<includeLocation>true</includeLocation><layout>%p|%c|%m%n</layout>"));

        // Shared prefix: date and time, INFO, an empty tracer[] and the caller's thread.
        String head = "\\S+ \\S+ INFO tracer\\[\\] \\[" + Thread.currentThread().getName() + "\\] ";
        assertTrue(logAndRead("layout.dev").matches(head + "layout\\.dev:\\d+ - message"));
        assertTrue(logAndRead("layout.beta").matches(head + "layout\\.beta:\\d+ - message"));
        // With includeLocation false, layout.prod is printed as l.prod and no line number follows.
        assertTrue(logAndRead("layout.prod").matches(head + "l\\.prod - message"));
        assertEquals("INFO|layout.pattern|message", logAndRead("layout.pattern"));
    }
}
