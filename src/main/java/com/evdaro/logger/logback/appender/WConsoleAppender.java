/*
 * Builds, on start, a private chain: an optional threshold filter, a pattern encoder, a
 * ConsoleAppender writing to the configured target, and, when async is on, a WAsyncAppender around
 * that console appender. Each event reaching append is forwarded to the outermost appender built,
 * so start must run before any event arrives. Stop stops this appender first, then the inner
 * chain.
 */
package com.evdaro.logger.logback.appender;

import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.joran.spi.ConsoleTarget;

import com.google.common.base.Charsets;
import com.evdaro.logger.logback.encoder.WPatternLayoutEncoder;
import com.evdaro.logger.logback.utils.StringUtils;

public class WConsoleAppender extends AppenderBase<ILoggingEvent> {

    private String layout = null;
    /**
     * Defaults to standard output; the string is passed as is to ConsoleAppender.setTarget.
     */
    private String target = ConsoleTarget.SystemOut.getName();

    private String level;
    private boolean async = true;
    private boolean immediateFlush = true;
    private int queueSize = 512;
    private boolean blocking = false;
    /**
     * 包含asyncAppender中委派出去的父类logger的method的相关信息
     * 是否关心程序执行位置
     */
    private Boolean includeLocation;

    /**
     * Null until initAppender runs; then it holds the console appender or the async wrapper.
     */
    private Appender<ILoggingEvent> appender = null;

    private ThresholdFilter filter;

    /**
     * The chain is built before super.start marks this appender started.
     */
    @Override
    public void start() {
        initAppender();
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        // Stopping the async appender also stops the console appender attached to it.
        if (appender != null) appender.stop();
    }

    public void initAppender() {

        // The filter is built only when a level is given, and the same instance is added to both
        // inner appenders.
        if (StringUtils.hasText(level)) {  //validate level
            ThresholdFilter filter = new ThresholdFilter();
            filter.setContext(getContext());
            filter.setLevel(level);
            filter.start();
            this.filter = filter;
        }

        WPatternLayoutEncoder patternLayoutEncoder = new WPatternLayoutEncoder();
        patternLayoutEncoder.setContext(getContext());
        patternLayoutEncoder.setCharset(Charsets.UTF_8);
        patternLayoutEncoder.setPattern(layout);
        patternLayoutEncoder.setImmediateFlush(immediateFlush);
        patternLayoutEncoder.setIncludeLocation(includeLocation);
        patternLayoutEncoder.start();

        ConsoleAppender<ILoggingEvent> consoleAppender = new ConsoleAppender<ILoggingEvent>();
        consoleAppender.setContext(getContext());
        consoleAppender.setEncoder(patternLayoutEncoder);
        consoleAppender.setTarget(target);
        consoleAppender.setName(getName() + "_" + "console");

        if (filter != null) consoleAppender.addFilter(filter);

        consoleAppender.start();
        appender = consoleAppender;

        //async
        if (async) {
            WAsyncAppender asyncAppender = new WAsyncAppender();
            asyncAppender.setContext(getContext());
            asyncAppender.setName(getName() + "_" + "async");
            asyncAppender.setQueueSize(queueSize);
            // A discarding threshold of -2 keeps lower-level events from being dropped, and a full
            // queue blocks callers. Otherwise neverBlock drops events when the queue is full.
            if (blocking) {
                asyncAppender.setDiscardingThreshold(-2);
            } else {
                asyncAppender.setNeverBlock(true);
            }
            asyncAppender.addAppender(consoleAppender);
            if (filter != null) asyncAppender.addFilter(filter);
            // Caller data is forced on only when the layout prints line numbers; a layout with
            // text but without them leaves the wrapper's includeLocation unset.
            if (StringUtils.hasText(layout)) {
                if (layout.contains("%L") || layout.contains("%line")) asyncAppender.setIncludeLocation(true);
            } else {
                //让asyncAppender去检查获取includeLocation的值
                asyncAppender.setIncludeLocation(includeLocation);
            }
            asyncAppender.start();
            appender = asyncAppender;
        }

    }

    @Override
    protected void append(ILoggingEvent eventObject) {
        // Relies on start having assigned appender.
        appender.doAppend(eventObject);
    }

    public void setImmediateFlush(boolean immediateFlush) {
        this.immediateFlush = immediateFlush;
    }

    public void setTarget(String value) {
        target = value;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setIncludeLocation(Boolean includeLocation) {
        this.includeLocation = includeLocation;
    }
}
