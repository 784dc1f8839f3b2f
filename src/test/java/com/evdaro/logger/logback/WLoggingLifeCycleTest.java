/*
 * Checks that starting the application container changes logging at run time. Before start, with
 * env=prod already set, the environment still reads DEV and the app name is unknown_app. Console
 * lines then show the full logger name with the caller line, and the includeLocation async
 * appender keeps the line. After start the environment is PROD, the console abbreviates the logger
 * name and drops the line number, and the async appender prints ? for the line.
 */
package com.evdaro.logger.logback;

import static com.evdaro.logger.logback.LogbackConfig.PACKAGE;
import static com.evdaro.logger.logback.LogbackConfig.await;
import static com.evdaro.logger.logback.LogbackConfig.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdaro.framework.core.domain.ApplicationContainer;
import com.evdaro.framework.core.domain.enums.Environment;
import com.evdaro.logger.logback.LogbackConfig.Console;
import com.evdaro.logger.logback.appender.WAsyncAppenderTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class WLoggingLifeCycleTest {

    @Rule
    public Console out = new Console(false);

    @After
    public void clear() {
        System.clearProperty("env");
    }

    /**
     * The console appender writes directly, but the location line passes through an async
     * appender, so waiting for "location:" waits for the slower of the two.
     */
    private String logAll(String message) throws Exception {
        out.reset();
        LoggerFactory.getLogger("lifecycle.console").info(message);
        LoggerFactory.getLogger("location").info(message);
        return await(out::text, "location:");
    }

    @Test
    public void containerStartSwitchesToEnvUtilsProdFormatAndNoCallerData() throws Throwable {
        System.setProperty("env", "prod");
        configure(WAsyncAppenderTest.CONFIG
                + "<appender name='CONSOLE' class='" + PACKAGE + "appender.WConsoleAppender'><async>false</async></appender>"
                + "<logger name='lifecycle' additivity='false'><appender-ref ref='CONSOLE'/></logger>");
        // The env property has no effect before the container starts.
        assertEquals(Environment.DEV, WLoggingEnvironmentSupport.getEnvironment());
        assertEquals("unknown_app", WLoggingEnvironmentSupport.getAppName());
        String before = logAll("before");
        assertTrue(before, before.matches("(?s).* lifecycle\\.console:\\d+ - before.*location:\\d+ before.*"));

        new ApplicationContainer().start();
        assertEquals(Environment.PROD, WLoggingEnvironmentSupport.getEnvironment());
        String after = logAll("after");
        // The logger name lifecycle.console is printed as l.console and the async line shows ?
        // instead of a number.
        assertTrue(after, after.matches("(?s).* l\\.console - after.*location:\\? after.*"));
    }
}
