/*
 * Checks WConsoleAppender in its two modes. By default it writes asynchronously to System.out in
 * the development format, drops events below its own level even when the logger lets them through,
 * and its worker ends with the context. With async false, target System.err and a custom layout,
 * it writes the layout text to System.err on the caller's thread.
 */
package com.evdaro.logger.logback.appender;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.asyncWorkerAlive;
import static com.evdaro.logger.logback.LogbackConfig.await;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.LoggerContext;

import com.evdaro.logger.logback.LogbackConfig.Console;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WConsoleAppenderTest {

    /**
     * Both streams are captured so a test can show output went to one stream and not the other.
     */
    @Rule
    public Console out = new Console(false);

    @Rule
    public Console err = new Console(true);

    @Test
    public void asyncByDefaultWritesDevFormatToSystemOutDropsBelowLevelAndStopsWithContext() throws Exception {
        LoggerContext context = configure("<appender name='CONSOLE' class='" + PACKAGE + "appender.WConsoleAppender'>"
                + "<level>INFO</level></appender><root level='DEBUG'><appender-ref ref='CONSOLE'/></root>");
        Logger logger = LoggerFactory.getLogger("console");
        // The root level DEBUG lets this event reach the appender, so its absence shows that the
        // appender's own INFO level drops it.
        logger.debug("below level");
        logger.info("shown");

        String text = await(out::text, "shown");
        String thread = Thread.currentThread().getName();
        // Development format: date and time with comma milliseconds, level, an empty tracer[]
        // since no tracer MDC is set, the caller's thread, then logger:line and the message.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} INFO tracer\\[\\] \\["
                + thread + "\\] console:\\S+ - shown\\s*"));
        assertNotEquals(thread, out.writer);
        context.stop();
        assertFalse(asyncWorkerAlive("CONSOLE"));
    }

    @Test
    public void directWritesLayoutToTargetOnCallersThread() throws Exception {
        configure("<appender name='CONSOLE' class='" + PACKAGE + "appender.WConsoleAppender'>"
                + "<async>false</async><target>System.err</target><layout>%p %c - %m%n</layout></appender>"
                + "<root><appender-ref ref='CONSOLE'/></root>");
        LoggerFactory.getLogger("console").warn("direct");

        // No await is needed here: in direct mode the line is written before warn returns.
        assertEquals("WARN console - direct", err.text().trim());
        assertEquals(Thread.currentThread().getName(), err.writer);
        assertFalse(out.text().contains("direct"));
    }
}
