/*
 * Checks that WErrorLogAppender raises the errorlog.occurrence.count counter only for ERROR events
 * logged after the application container has started. A warning after start and an error before
 * start leave the counter unchanged.
 */
package com.evdaro.logger.logback.appender;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static org.junit.Assert.assertEquals;

import com.evdaro.common.metrics.Metrics;
import com.evdaro.framework.core.domain.ApplicationContainer;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WErrorLogAppenderTest {

    private static long count() {
        return Metrics.counter("errorlog.occurrence.count").get().getCount();
    }

    @Test
    public void countsErrorsOnlyAfterApplicationStart() throws Throwable {
        configure("<appender name='ERRORS' class='" + PACKAGE + "appender.WErrorLogAppender'/>"
                + "<root level='DEBUG'><appender-ref ref='ERRORS'/></root>");
        Logger logger = LoggerFactory.getLogger("errors");
        logger.error("before start");
        // The counter lives for the whole JVM and is never reset, so this zero also depends on no
        // earlier test having counted.
        assertEquals(0, count());

        new ApplicationContainer().start();
        logger.warn("below error");
        logger.error("counted", new IllegalStateException("boom"));
        // The one count is the error after start; the warning before it is not counted.
        assertEquals(1, count());
    }
}
