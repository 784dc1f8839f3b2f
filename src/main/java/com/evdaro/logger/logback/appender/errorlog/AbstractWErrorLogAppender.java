/*
 * Counts error-level events in a metrics counter once the application has finished starting,
 * without writing them anywhere. start builds a layout from layoutPattern through a
 * WPatternLayoutEncoder and only then marks the appender started. A failure there is reported to
 * the logging context instead of being thrown, which leaves the appender unstarted.
 */
package com.evdaro.logger.logback.appender.errorlog;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Layout;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.evdaro.common.metrics.Metrics;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;
import com.evdaro.logger.logback.encoder.WPatternLayoutEncoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AbstractWErrorLogAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

  private static final Charset UTF_8 = StandardCharsets.UTF_8;

  private Layout<ILoggingEvent> layout;
  private String layoutPattern;

  /**
   * Both are still passed to the encoder by initLayout, so they take effect if set before start.
   */
  @Deprecated private boolean immediateFlush = true;
  @Deprecated private Boolean includeLocation;


  @Deprecated
  public void setImmediateFlush(boolean immediateFlush) {
    this.immediateFlush = immediateFlush;
  }

  @Deprecated
  public void setIncludeLocation(Boolean includeLocation) {
    this.includeLocation = includeLocation;
  }

  @Override
  public void start() {
    try {
      doStart();
    } catch (Exception e) {
      addError("WLogging Error log appender start failed", e);
    }
  }

  private void doStart() {
    initLayout();
    super.start();
  }

  private void initLayout() {
    WPatternLayoutEncoder patternLayoutEncoder = new WPatternLayoutEncoder();
    patternLayoutEncoder.setContext(getContext());
    patternLayoutEncoder.setCharset(UTF_8);
    patternLayoutEncoder.setImmediateFlush(immediateFlush);
    patternLayoutEncoder.setIncludeLocation(includeLocation);
    patternLayoutEncoder.setPattern(layoutPattern);
    patternLayoutEncoder.start();
    // Only the encoder's layout is kept, and it replaces any layout set earlier through setLayout.
    this.layout = patternLayoutEncoder.getLayout();
  }


  public void stop() {
  }

  @Override
  protected void append(ILoggingEvent eventObject) {
    //send to counter
    if (WLoggingEnvironmentSupport.appStartFinished()) {
      Level level = eventObject.getLevel();
      if (level.levelInt >= Level.ERROR.toInt()) {
        Metrics.counter("errorlog.occurrence.count").get().inc();
      }
    }
  }

  public String getLayoutPattern() {
    return layoutPattern;
  }

  public void setLayoutPattern(String layoutPattern) {
    this.layoutPattern = layoutPattern;
  }

  public Layout<ILoggingEvent> getLayout() {
    return layout;
  }

  public void setLayout(Layout<ILoggingEvent> layout) {
    this.layout = layout;
  }

}
