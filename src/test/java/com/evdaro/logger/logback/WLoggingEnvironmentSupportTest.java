/*
 * Checks how the logs directory, the business logs directory and the app name are resolved. A
 * system property wins, and once it is cleared the app-env.properties placed on the context class
 * loader applies. The directories are also expected to exist after a getter returns. The system
 * properties are cleared after each test, so the tests do not depend on their order.
 */
package com.evdaro.logger.logback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs with an app-env.properties on the classpath; the fallbacks past it (base path, unknown_app)
 * are covered by WBusinessFileAppenderTest and WLoggingLifeCycleTest.
 */
public class WLoggingEnvironmentSupportTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The business directory named in the properties file; the test never creates it, so the
     * isDirectory check shows that the getter does.
     */
    private static File configured;

    @BeforeClass
    public static void putAppEnvPropertiesOnClasspath() throws IOException {
        File classpath = tmp.newFolder("classpath");
        configured = new File(tmp.getRoot(), "configured-business");
        // Backslashes become forward slashes because properties parsing treats a backslash as an
        // escape and would mangle Windows paths. ISO-8859-1 is the encoding Properties.load reads
        // from a stream.
        Files.write(new File(classpath, "app-env.properties").toPath(), Arrays.asList("name=configured-app",
                "sprint.business.logs=" + configured.getPath().replace('\\', '/')), StandardCharsets.ISO_8859_1);
        // The file is reachable only through this new context class loader, whose parent is the
        // old one so other resources still resolve.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {classpath.toURI().toURL()},
                Thread.currentThread().getContextClassLoader()));
    }

    @After
    public void clear() {
        System.clearProperty("app.logs.path");
        System.clearProperty("sprint.business.logs");
        System.clearProperty("project.name");
    }

    @Test
    public void logsDirComesFromAppLogsPathAndIsCreated() {
        // The folder is not created beforehand, so the isDirectory assertion proves the getter
        // makes it.
        File logs = new File(tmp.getRoot(), "logs");
        System.setProperty("app.logs.path", logs.getPath());

        assertEquals(logs.getPath(), WLoggingEnvironmentSupport.getLogsPropertyValue());
        assertTrue(logs.isDirectory());
    }

    @Test
    public void businessLogsDirTakesSystemPropertyThenAppEnvProperties() {
        File property = new File(tmp.getRoot(), "property-business");
        System.setProperty("sprint.business.logs", property.getPath());
        assertEquals(property.getPath(), WLoggingEnvironmentSupport.getBusinessLogsPropertyValue());
        assertTrue(property.isDirectory());

        System.clearProperty("sprint.business.logs");
        // The comparison uses File, because the property holds forward slashes and the returned
        // path may use the platform separator.
        assertEquals(configured, new File(WLoggingEnvironmentSupport.getBusinessLogsPropertyValue()));
        assertTrue(configured.isDirectory());
    }

    @Test
    public void appNameBeforeStartTakesSystemPropertyThenAppEnvProperties() {
        System.setProperty("project.name", "property-app");
        assertEquals("property-app", WLoggingEnvironmentSupport.getAppName());

        System.clearProperty("project.name");
        assertEquals("configured-app", WLoggingEnvironmentSupport.getAppName());
    }
}
