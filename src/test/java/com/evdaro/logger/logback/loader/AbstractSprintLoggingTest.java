/*
 * Checks AbstractSprintLogging. Creating a loader copies app.logs.path into sprint.logs.
 * getLocation returns sprint.logging.config when it is set, and otherwise the given default,
 * unless sprint.logging.default.config.enabled is false, in which case it returns null.
 */
package com.evdaro.logger.logback.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractSprintLoggingTest {

    private static final String LOGS = "/tmp/sprint-logging-test/logs";

    /**
     * A caller's loader.
     */
    static class Loader extends AbstractSprintLogging {
        @Override
        public void loadConfiguration() {
        }
    }

    @BeforeClass
    public static void setAppLogsPathBeforeClassLoads() {
        // Cleared so the assertion shows the value came from app.logs.path and not from an earlier
        // setting.
        System.clearProperty("sprint.logs");
        System.setProperty("app.logs.path", LOGS);
    }

    @After
    public void clear() {
        System.clearProperty("sprint.logging.config");
        System.clearProperty("sprint.logging.default.config.enabled");
    }

    @Test
    public void loadingSetsSprintLogsToAppLogsPath() {
        new Loader();
        assertEquals(LOGS, System.getProperty("sprint.logs"));
    }

    @Test
    public void locationIsConfigPropertyElseDefaultUnlessDefaultDisabled() {
        Loader loader = new Loader();
        assertEquals("default.xml", loader.getLocation("default.xml"));

        System.setProperty("sprint.logging.default.config.enabled", "false");
        assertNull(loader.getLocation("default.xml"));

        // The default is still disabled here, so this shows the config property is checked before
        // the enabled flag.
        System.setProperty("sprint.logging.config", "custom.xml");
        assertEquals("custom.xml", loader.getLocation("default.xml"));
    }
}
