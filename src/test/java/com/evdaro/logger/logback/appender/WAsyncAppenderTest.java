/*
 * Checks that WAsyncAppender hands events to the wrapped console appender on a thread other than
 * the caller's. The caller's line number survives the hand-off only when includeLocation is true;
 * without it the %L converter prints ?. CONFIG is also reused by the lifecycle test.
 */
package com.evdaro.logger.logback.appender;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.await;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evdaro.logger.logback.LogbackConfig.Console;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class WAsyncAppenderTest {

    /**
     * Two WAsyncAppenders, one keeping caller data, in front of one console appender printing the
     * caller's line.
     */
    public static final String CONFIG = "<appender name='OUT' class='ch.qos.logback.core.ConsoleAppender'>"
            + "<encoder><pattern>%c:%L %m%n</pattern></encoder></appender>"
            + "<appender name='LOCATION' class='" + PACKAGE + "appender.WAsyncAppender'>"
            + "<includeLocation>true</includeLocation><appender-ref ref='OUT'/></appender>"
            + "<appender name='PLAIN' class='" + PACKAGE + "appender.WAsyncAppender'><appender-ref ref='OUT'/></appender>"
            + "<logger name='location' additivity='false'><appender-ref ref='LOCATION'/></logger>"
            + "<logger name='plain' additivity='false'><appender-ref ref='PLAIN'/></logger>";

    @Rule
    public Console out = new Console(false);

    @Test
    public void workerThreadWritesAndCallerLineIsKeptOnlyWithIncludeLocation() throws Exception {
        configure(CONFIG);
        // The line of the next statement is taken from a Throwable made here plus one, so the log
        // call must stay directly below this line.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        LoggerFactory.getLogger("location").info("kept");
        LoggerFactory.getLogger("plain").info("lost");

        // The two async appenders have separate queues and either may print first, so each message
        // is awaited. The text is cumulative, so the second result holds both lines.
        await(out::text, "lost");
        String text = await(out::text, "kept");
        assertTrue(text, text.contains("location:" + line + " kept"));
        assertTrue(text, text.contains("plain:? lost"));
        // The last write came from a worker thread, not from the test thread that logged.
        assertNotEquals(Thread.currentThread().getName(), out.writer);
    }
}
