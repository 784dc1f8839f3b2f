/*
 * Formats logback events with one caller-supplied pattern or, when none is set, with a built-in
 * pattern chosen per environment. start() builds and starts the child PatternLayout objects. It
 * copies this layout's context, headers, footers and post-compile processor into each, so every
 * setter must run before start(). doLayout() sends each event to the custom layout if one exists.
 * Otherwise it picks a built-in layout by the includeLocation flag or, when that is unset, by the
 * environment reported by WLoggingEnvironmentSupport.
 */
package com.evdaro.logger.logback.layout;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.pattern.EnsureExceptionHandling;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;
import ch.qos.logback.core.pattern.PostCompileProcessor;

import com.evdaro.framework.core.common.utils.NetUtils;
import com.evdaro.framework.core.domain.enums.Environment;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;

import java.util.HashMap;
import java.util.Map;

public class WBusinessPatternLayout extends LayoutBase<ILoggingEvent> {

    /**
     * Filled only when no pattern is set, with one started layout each for DEV, BETA and PROD.
     */
    private final Map<Environment, PatternLayout> delegates = new HashMap<>(3);

    private boolean outputPatternAsHeader = false;
    private String pattern;
    private Boolean includeLocation;
    /**
     * Defaults to EnsureExceptionHandling, which adds exception output to a compiled pattern that
     * has no throwable converter of its own.
     */
    private PostCompileProcessor<ILoggingEvent> postCompileProcessor = new EnsureExceptionHandling();
    /**
     * Set only when a custom pattern is given. When non-null it formats every event, and the
     * delegates map stays empty.
     */
    private PatternLayout delegate;

    public void setOutputPatternAsHeader(boolean outputPatternAsHeader) {
        this.outputPatternAsHeader = outputPatternAsHeader;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPostCompileProcessor(PostCompileProcessor<ILoggingEvent> postCompileProcessor) {
        this.postCompileProcessor = postCompileProcessor;
    }

    public void setIncludeLocation(Boolean includeLocation) {
        this.includeLocation = includeLocation;
    }

    /**
     * Settings are copied when this runs, so setter calls made after start() do not reach layouts
     * that are already built.
     */
    private PatternLayout createPatternLayout(String pattern) {
        PatternLayout patternLayout = new PatternLayout();
        patternLayout.setContext(getContext());
        patternLayout.setFileFooter(getFileFooter());
        patternLayout.setFileHeader(getFileHeader());
        patternLayout.setOutputPatternAsHeader(this.outputPatternAsHeader);
        patternLayout.setPattern(pattern);
        patternLayout.setPresentationFooter(getPresentationFooter());
        patternLayout.setPresentationHeader(getPresentationHeader());
        patternLayout.setPostCompileProcessor(postCompileProcessor);
        patternLayout.start();
        return patternLayout;
    }

    /**
     * Resolved once when the class initializes and written as literal text into each built-in
     * pattern, so a later address change never shows in the output.
     */
    private static final String IP = NetUtils.getLocalAddress().getHostAddress();

    @Override
    public void start() {
        // An empty string counts as no pattern, the same as null.
        if (this.pattern == null || this.pattern.length() == 0) {
            delegates.put(Environment.DEV, createPatternLayout("%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX} %p [%X{appname:-}] " + IP + " tracer[%X{tracer}] [%t] %c{1} %X{eventname:-} %X{eventid:-} _C_V1_ %msg%n"));
            delegates.put(Environment.BETA, createPatternLayout("%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX} %p [%X{appname:-}] " + IP + " tracer[%X{tracer}] [%t] %c{1} %X{eventname:-} %X{eventid:-} _C_V1_ %msg%n"));
            delegates.put(Environment.PROD, createPatternLayout("%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX} %p [%X{appname:-}] " + IP + " tracer[%X{tracer}] [%t] %c{1} %X{eventname:-} %X{eventid:-} _C_V1_ %msg%n"));
        } else {
            delegate = createPatternLayout(pattern);
        }
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        if (delegate != null) {
            return delegate.doLayout(event);
        }
        PatternLayout patternLayout;
        // includeLocation true maps to the BETA layout and false to PROD, whatever the actual
        // environment is.
        if (includeLocation == null) {
            // The environment is looked up again on every event rather than fixed at start().
            patternLayout = delegates.get(WLoggingEnvironmentSupport.getEnvironment());
        } else if (includeLocation) {
            patternLayout = delegates.get(Environment.BETA);
        } else {
            patternLayout = delegates.get(Environment.PROD);
        }
        return patternLayout.doLayout(event);
    }
}
