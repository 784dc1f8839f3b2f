/*
 * Supplies the helpers the logback tests share, used in a fixed order. A test applies an XML
 * fragment to the one shared logger context, logs, then polls the captured console or a log file
 * until the line appears, since async appenders write on their own thread. Some tests then stop
 * the context and check by thread name that the async worker has ended.
 */
package com.evdaro.logger.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.slf4j.LoggerFactory;

/**
 * Configures logback from a configuration body, as a user's logback.xml does, and waits for what
 * async appenders write.
 */
public final class LogbackConfig {

    /**
     * Ends with a dot so tests append a relative name such as "appender.WFileAppender" to form the
     * full class name.
     */
    public static final String PACKAGE = "com.evdaro.logger.logback.";

    private LogbackConfig() {
    }

    public static LoggerContext configure(String body) throws JoranException {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // All tests share the one SLF4J-bound context, so the reset makes each call replace
        // whatever the previous test configured.
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The body is wrapped in a configuration element, so callers pass only appender and logger
        // elements.
        configurator.doConfigure(new ByteArrayInputStream(
                ("<configuration>" + body + "</configuration>").getBytes(StandardCharsets.UTF_8)));
        return context;
    }

    /**
     * Polls the text for at most five seconds until it holds the expected part, and returns it.
     */
    public static String await(Callable<String> text, String expected) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        String current = text.call();
        // Once the deadline passes it returns the last text even without the expected part, so the
        // caller's assertion shows the real output instead of await throwing. At 20 ms a poll that
        // is at most about 250 polls.
        while (!current.contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            current = text.call();
        }
        return current;
    }

    /**
     * Whether the worker thread of the async appender built by the named wrapper appender still runs.
     */
    public static boolean asyncWorkerAlive(String wrapperName) {
        // Logback names an async worker "AsyncAppender-Worker-" plus the async appender's name, so
        // this expects that appender to be named after its wrapper plus "_async": wrapper TRADE
        // gives thread AsyncAppender-Worker-TRADE_async.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("AsyncAppender-Worker-" + wrapperName + "_async"));
    }

    public static String read(Path file) {
        try {
            // A missing file reads as empty, so await keeps polling while an async writer has not
            // yet created it.
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Takes the place of System.out (or System.err) during a test: keeps what is written and which
     * thread wrote it.
     */
    public static final class Console extends ExternalResource {

        private final boolean systemErr;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private PrintStream original;
        /**
         * Name of the thread that made the last write; volatile so the test thread sees what a
         * worker thread set.
         */
        public volatile String writer;

        public Console(boolean systemErr) {
            this.systemErr = systemErr;
        }

        @Override
        protected void before() {
            // Saved so after() can put the real stream back.
            original = systemErr ? System.err : System.out;
            // Autoflush is on so each println reaches the buffer at once.
            PrintStream capture = new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single-byte writes go through the array write so every path records the
                    // writer under the same lock.
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int offset, int length) {
                    // The lock keeps writer and the buffer updated together and keeps reset and
                    // text from seeing a half-finished write.
                    synchronized (bytes) {
                        writer = Thread.currentThread().getName();
                        bytes.write(b, offset, length);
                    }
                }
            }, true);
            if (systemErr) {
                System.setErr(capture);
            } else {
                System.setOut(capture);
            }
        }

        @Override
        protected void after() {
            if (systemErr) {
                System.setErr(original);
            } else {
                System.setOut(original);
            }
        }

        /**
         * Lets a test drop earlier output so that text holds only what is written afterwards.
         */
        public void reset() {
            synchronized (bytes) {
                bytes.reset();
            }
        }

        public String text() {
            synchronized (bytes) {
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
