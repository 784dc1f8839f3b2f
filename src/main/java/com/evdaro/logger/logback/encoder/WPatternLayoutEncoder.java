/*
 * Works like the business encoder but builds a WPatternLayout. start passes the pattern, header
 * flag and includeLocation to the layout, starts it, stores it as this encoder's layout and sets
 * started directly. Setters must therefore run before start.
 */
package com.evdaro.logger.logback.encoder;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.pattern.PatternLayoutEncoderBase;

import com.evdaro.logger.logback.layout.WPatternLayout;

public class WPatternLayoutEncoder extends PatternLayoutEncoderBase<ILoggingEvent> {

  private Boolean includeLocation;

  public void setIncludeLocation(Boolean includeLocation) {
    this.includeLocation = includeLocation;
  }

  public void start() {
    WPatternLayout patternLayOut = new WPatternLayout();
    patternLayOut.setContext(context);
    patternLayOut.setPattern(getPattern());
    patternLayOut.setOutputPatternAsHeader(outputPatternAsHeader);
    patternLayOut.setIncludeLocation(includeLocation);
    patternLayOut.start();
    this.layout = patternLayOut;
    started = true;
  }
}
