/*
 * Checks WBusinessFileAppender. With app.base.path set, it writes business-logs/<fileName>.log
 * under that path, in a fixed business line format built from the timestamp, level, the appname,
 * tracer, eventname and eventid MDC values, the local address and the thread. By default it writes
 * through an async worker that ends when the context stops. With a rolling pattern, the file name
 * takes the date plus an index before .log.
 */
package com.evdaro.logger.logback.appender;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.asyncWorkerAlive;
import static com.evdaro.logger.logback.LogbackConfig.await;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static com.evdaro.logger.logback.LogbackConfig.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.LoggerContext;

import com.evdaro.framework.core.common.utils.NetUtils;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class WBusinessFileAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        System.clearProperty("app.base.path");
        // MDC values belong to the thread, and JUnit reuses the test thread, so they are cleared
        // to keep them out of later tests.
        MDC.clear();
    }

    @Test
    public void businessLineGoesToBusinessLogsUnderBasePathInBusinessFormatAndStopsWithContext() throws Exception {
        System.setProperty("app.base.path", tmp.getRoot().toString());
        LoggerContext context = configure("<appender name='TRADE' class='" + PACKAGE + "appender.WBusinessFileAppender'>"
                + "<fileName>trade</fileName></appender>"
                + "<logger name='trade'><appender-ref ref='TRADE'/></logger>");
        MDC.put("appname", "shop");
        MDC.put("tracer", "t-1");
        MDC.put("eventname", "paid");
        MDC.put("eventid", "42");
        LoggerFactory.getLogger("trade").info("order paid");

        Path file = tmp.getRoot().toPath().resolve("business-logs").resolve("trade.log");
        String text = await(() -> read(file), "order paid").trim();
        String ip = NetUtils.getLocalAddress().getHostAddress();
        // Expected order: timestamp with T, milliseconds and zone, INFO, [appname], local IP,
        // tracer[...], [thread], logger, eventname, eventid, the _C_V1_ marker, message. The
        // thread shown is the caller's, even though a worker writes the line.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\S+ INFO \\[shop\\] "
                + Pattern.quote(ip) + " tracer\\[t-1\\] \\[" + Thread.currentThread().getName()
                + "\\] trade paid 42 _C_V1_ order paid"));
        context.stop();
        // Stopping the context ended the worker of the async appender named TRADE_async.
        assertFalse(asyncWorkerAlive("TRADE"));
    }

    @Test
    public void indexGoesBeforeLogGzSuffixOfGivenPattern() throws Exception {
        System.setProperty("app.base.path", tmp.getRoot().toString());
        // Async is off, so the file holds the line as soon as info returns and no await is needed.
        configure("<appender name='TRADE' class='" + PACKAGE + "appender.WBusinessFileAppender'>"
                + "<fileName>trade</fileName><filePattern>trade.%d{yyyy-MM-dd}.log.gz</filePattern>"
                + "<useRollingFileName>true</useRollingFileName><async>false</async></appender>"
                + "<root><appender-ref ref='TRADE'/></root>");
        LoggerFactory.getLogger("trade").info("rolled");

        // The pattern trade.%d{yyyy-MM-dd}.log.gz yields trade.<date>.0.log: index 0 goes before
        // .log and .gz is not in the active file's name.
        Path file = tmp.getRoot().toPath().resolve("business-logs").resolve("trade." + LocalDate.now() + ".0.log");
        assertTrue(read(file).contains("rolled"));
    }
}
