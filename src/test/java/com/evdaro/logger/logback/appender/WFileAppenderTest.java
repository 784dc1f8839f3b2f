/*
 * Checks WFileAppender with app.logs.path set to a temporary logs folder. A relative fileName is
 * written as <name>.log in that folder, and an absolute one at its own path with .log added. The
 * appender's level drops lower events, and its async worker ends with the context. Rolling names
 * take a daily or hourly date plus an index before .log, except with an unlimited size. An empty
 * fileName leaves the appender stopped with an error status.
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

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFileAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Path logs;

    @Before
    public void pointLogsAtTemporaryFolder() {
        logs = tmp.getRoot().toPath().resolve("logs");
        // Set before configure so the appenders built there resolve relative names under this
        // folder.
        System.setProperty("app.logs.path", logs.toString());
    }

    @After
    public void clear() {
        System.clearProperty("app.logs.path");
    }

    @Test
    public void relativeNameGoesUnderLogsDirAbsoluteWhereItSaysLevelDropsBelowAndStopsWithContext() throws Exception {
        // The parent folders of this path do not exist yet, and the name has no extension; the
        // line is expected in abs.log beside it.
        Path absolute = tmp.getRoot().toPath().resolve("elsewhere").resolve("abs");
        LoggerContext context = configure("<appender name='APP' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName>app</fileName><level>INFO</level></appender>"
                + "<appender name='ABS' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName>" + absolute + "</fileName></appender>"
                + "<logger name='abs' additivity='false'><appender-ref ref='ABS'/></logger>"
                + "<root level='DEBUG'><appender-ref ref='APP'/></root>");
        Logger app = LoggerFactory.getLogger("app");
        app.debug("below level");
        app.info("app line");
        LoggerFactory.getLogger("abs").info("absolute line");

        // APP is async by default, so the file is polled until the line arrives.
        String text = await(() -> read(logs.resolve("app.log")), "app line");
        assertTrue(text, text.contains(" INFO ") && text.contains("app line"));
        assertFalse(text.contains("below level"));
        assertTrue(await(() -> read(absolute.resolveSibling("abs.log")), "absolute line").contains("absolute line"));
        context.stop();
        // Only APP's worker is checked, though ABS is async by default as well.
        assertFalse(asyncWorkerAlive("APP"));
    }

    @Test
    public void rollingFileNameIsDailyOrHourlyWithIndexBeforeSuffixUnlessSizeIsUnlimited() throws Exception {
        // All three appenders are synchronous, so the files hold the line as soon as info returns.
        configure("<appender name='DAILY' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName>daily</fileName><useRollingFileName>true</useRollingFileName>"
                + "<maxFileSize>-1</maxFileSize><async>false</async></appender>"
                + "<appender name='HOURLY' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName>hourly</fileName><useRollingFileName>true</useRollingFileName>"
                + "<filePatternWithHours>true</filePatternWithHours><async>false</async></appender>"
                + "<appender name='GZ' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName>gz</fileName><filePattern>gz.%d{yyyy-MM-dd}.log.gz</filePattern>"
                + "<useRollingFileName>true</useRollingFileName><async>false</async></appender>"
                + "<root><appender-ref ref='DAILY'/><appender-ref ref='HOURLY'/><appender-ref ref='GZ'/></root>");
        // The time is captured just before logging so the expected names come from the same
        // instant as the write.
        Date now = new Date();
        LoggerFactory.getLogger("rolling").info("rolled");

        String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
        String hour = new SimpleDateFormat("yyyy-MM-dd-HH").format(now);
        // With maxFileSize -1 the name has no index, for example daily.<day>.log. The hourly file,
        // with the default size, gets .0 before .log. The gz pattern gives gz.<day>.0.log, without
        // .gz.
        assertTrue(read(logs.resolve("daily." + day + ".log")).contains("rolled"));
        assertTrue(read(logs.resolve("hourly." + hour + ".0.log")).contains("rolled"));
        assertTrue(read(logs.resolve("gz." + day + ".0.log")).contains("rolled"));
    }

    @Test
    public void emptyFileNameIsRefusedAtStart() throws Exception {
        // configure does not throw here; logback records the failed start in the status list,
        // which the test then inspects.
        LoggerContext context = configure("<appender name='EMPTY' class='" + PACKAGE + "appender.WFileAppender'>"
                + "<fileName></fileName></appender><root><appender-ref ref='EMPTY'/></root>");

        assertFalse(context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender("EMPTY").isStarted());
        // The status message must match the appender's exception text exactly, so changing that
        // text breaks this test.
        assertTrue(context.getStatusManager().getCopyOfStatusList().stream().anyMatch(status ->
                status.getThrowable() != null && "FileName 必须不能为空".equals(status.getThrowable().getMessage())));
    }
}
