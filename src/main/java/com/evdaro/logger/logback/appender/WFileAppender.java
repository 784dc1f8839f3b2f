/*
 * Writes logging events to a log file that rolls by date and, unless maxFileSize is "-1", also by
 * size, optionally through an asynchronous queue. Setters collect the configuration, and start
 * calls initAppender. initAppender builds and starts a threshold filter, a pattern encoder, a
 * RollingFileAppender with its rolling policy and, when async is on, a WAsyncAppender wrapping it.
 * The outermost of these becomes the delegate, and append hands every event to it. Relative file
 * names and patterns are resolved against the logs directory that WLoggingEnvironmentSupport
 * reports.
 */
package com.evdaro.logger.logback.appender;

import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.google.common.base.Charsets;
import com.evdaro.framework.core.exception.asserts.Asserts;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;
import com.evdaro.logger.logback.encoder.WPatternLayoutEncoder;
import com.evdaro.logger.logback.utils.StringUtils;

import java.io.File;

public class WFileAppender extends AppenderBase<ILoggingEvent> {

  private static final String GZ_SUFFIX = ".gz";
  private static final String LOG_GZ_SUFFIX = ".log.gz";

  private boolean immediateFlush = true;
  private boolean append = true;
  private boolean filePatternWithHours = false;
  private String fileName;
  private String filePattern;
  private String layout = null;
  private String maxFileSize = "1GB";
  private int maxHistory = 30;
  private String level;
  private boolean async = true;
  private boolean blocking = false;
  private int queueSize = 512;
  private Boolean includeLocation;

  /**
   * The delegate that append writes to: the rolling file appender, or the async appender wrapping
   * it when async is on. It stays null until initAppender runs.
   */
  private Appender<ILoggingEvent> appender = null;
  private ThresholdFilter filter;
  private boolean autoGz = false;
  private boolean useRollingFileName = false;

  @Override
  public void start() {
    initAppender();
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
    // Stopping the async appender also stops the file appender attached to it.
    if (appender != null) {
      appender.stop();
    }
  }

  public void initAppender() {
    // The same filter instance is attached to the file appender and, further down, to the async
    // appender, so events below the level are dropped before they are queued.
    if (StringUtils.hasText(level)) {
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

    RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
    fileAppender.setContext(getContext());
    fileAppender.setEncoder(patternLayoutEncoder);
    fileAppender.setName(getName() + "_" + "file");
    if (this.filter != null) {
      fileAppender.addFilter(this.filter);
    }
    fileAppender.setAppend(append);

    Asserts.notEmpty(fileName, "FileName 必须不能为空");
    String logsPropertyValue = WLoggingEnvironmentSupport.getLogsPropertyValue();
    String basePath = new File(logsPropertyValue).getAbsolutePath();
    String targetFileName;
    // A fileName not starting with the separator is taken as relative to the logs directory, and
    // ".log" is added if missing. With a logs directory of "/var/logs", "app" becomes
    // "/var/logs/app.log", while "/tmp/x.log" is kept as is.
    if (!fileName.startsWith(File.separator)) {
      targetFileName = basePath + File.separator + fileName;
    } else {
      targetFileName = fileName;
    }
    if (!targetFileName.endsWith(".log")) {
      targetFileName = targetFileName + ".log";
    }
    String targetFilePattern;
    // With no pattern configured, the file name loses its four-character ".log" suffix and gains a
    // date token, e.g. "/var/logs/app.%d{yyyy-MM-dd}", or a yyyy-MM-dd-HH token when
    // filePatternWithHours is set.
    if (!StringUtils.hasText(filePattern)) {
      targetFilePattern = targetFileName.substring(0, targetFileName.length() - 4)
          + (filePatternWithHours ? ".%d{yyyy-MM-dd-HH}" : ".%d{yyyy-MM-dd}");
    } else if (filePattern.startsWith(File.separator)) {
      targetFilePattern = filePattern;
    } else {
      targetFilePattern = basePath + File.separator + filePattern;
    }
    // "-1" turns size-based rolling off; any other size needs an %i index so several files in one
    // period get distinct names. The index goes before a ".log" or ".log.gz" the pattern ends in.
    if (!("-1".equals(maxFileSize)) && !targetFilePattern.contains("%i")) {
      // With the default "1GB", "/var/logs/app.%d{yyyy-MM-dd}" has no ".log" for the group to
      // match, so only ".%i" is appended, giving "/var/logs/app.%d{yyyy-MM-dd}.%i". By contrast,
      // "x.%d.log.gz" becomes "x.%d.%i.log.gz".
      targetFilePattern = targetFilePattern.replaceFirst("(\\.log(\\.gz)?)?$", ".%i$1");
    }

    // With autoGz the archive pattern ends in ".log.gz" and logback compresses on roll; otherwise
    // the archive gets a plain ".log" suffix, e.g. "app.%d{yyyy-MM-dd}.%i.log". A ".log.gz" the
    // pattern ends in is kept, and so is a ".log", which autoGz extends to ".log.gz".
    if (autoGz) {
      if (targetFilePattern.endsWith(".log")) {
        targetFilePattern += GZ_SUFFIX;
      } else if (!targetFilePattern.endsWith(LOG_GZ_SUFFIX)) {
        targetFilePattern += LOG_GZ_SUFFIX;
      }
    } else if (!targetFilePattern.endsWith(".log") && !targetFilePattern.endsWith(LOG_GZ_SUFFIX)) {
      targetFilePattern += ".log";
    }
    // With no explicit file, logback writes the active log under the name the rolling pattern
    // yields for the current period, instead of under targetFileName.
    if (!useRollingFileName) {
      fileAppender.setFile(targetFileName);
    }

    // maxHistory goes to logback as the number of archive periods to keep. The parent link lets
    // the policy read the file appender's file setting.
    TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
    rollingPolicy.setContext(getContext());
    rollingPolicy.setMaxHistory(maxHistory);
    rollingPolicy.setFileNamePattern(targetFilePattern);
    rollingPolicy.setParent(fileAppender);
    // The time-based policy also acts as the triggering policy when it is set on the appender.
    // With a size limit, the size-and-time trigger and the policy reference each other, and
    // FileSize.valueOf parses strings such as "1GB".
    if ("-1".equals(maxFileSize)) {
      rollingPolicy.start();
      fileAppender.setRollingPolicy(rollingPolicy);
    } else {
      SizeAndTimeBasedFNATP<ILoggingEvent> sizeAndTimeBasedFNATP = new SizeAndTimeBasedFNATP<>();
      sizeAndTimeBasedFNATP.setContext(getContext());
      fileAppender.setRollingPolicy(rollingPolicy);
      sizeAndTimeBasedFNATP.setMaxFileSize(FileSize.valueOf(maxFileSize));
      sizeAndTimeBasedFNATP.setTimeBasedRollingPolicy(rollingPolicy);
      rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimeBasedFNATP);
      rollingPolicy.start();
      sizeAndTimeBasedFNATP.start();
      fileAppender.setTriggeringPolicy(sizeAndTimeBasedFNATP);
    }
    fileAppender.start();
    this.appender = fileAppender;

    if (async) {
      WAsyncAppender asyncAppender = new WAsyncAppender();
      asyncAppender.setContext(getContext());
      asyncAppender.setName(getName() + "_" + "async");
      asyncAppender.setQueueSize(queueSize);
      // In the non-blocking case, neverBlock makes logback drop events when the queue is full
      // instead of making the logging thread wait. The blocking case only changes the discarding
      // threshold.
      if (blocking) {
        asyncAppender.setDiscardingThreshold(-2);
      } else {
        asyncAppender.setNeverBlock(true);
      }
      asyncAppender.addAppender(fileAppender);
      if (this.filter != null) {
        asyncAppender.addFilter(this.filter);
      }
      // Caller location must be captured before an event is queued. So a layout with %L or %line
      // switches it on, any other layout leaves the wrapper's setting untouched, and
      // includeLocation is passed on only when no layout is set.
      if (StringUtils.hasText(this.layout)) {
        if (this.layout.contains("%L") || this.layout.contains("%line")) {
          asyncAppender.setIncludeLocation(true);
        }
      } else {
        asyncAppender.setIncludeLocation(includeLocation);
      }
      asyncAppender.start();
      this.appender = asyncAppender;
    }
  }

  @Override
  protected void append(ILoggingEvent eventObject) {
    // Forwards without further checks, so this relies on start having run initAppender first.
    appender.doAppend(eventObject);
  }

  public void setImmediateFlush(boolean immediateFlush) {
    this.immediateFlush = immediateFlush;
  }

  public void setAppend(boolean append) {
    this.append = append;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFilePattern(String filePattern) {
    this.filePattern = filePattern;
  }

  public void setLayout(String layout) {
    this.layout = layout;
  }

  public void setMaxFileSize(String maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public void setMaxHistory(int maxHistory) {
    this.maxHistory = maxHistory;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public void setAsync(boolean async) {
    this.async = async;
  }

  public void setBlocking(boolean blocking) {
    this.blocking = blocking;
  }

  public void setQueueSize(int queueSize) {
    this.queueSize = queueSize;
  }

  public void setFilePatternWithHours(boolean filePatternWithHours) {
    this.filePatternWithHours = filePatternWithHours;
  }

  public void setIncludeLocation(Boolean includeLocation) {
    this.includeLocation = includeLocation;
  }

  public void setAutoGz(boolean autoGz) {
    this.autoGz = autoGz;
  }

  public void setUseRollingFileName(boolean useRollingFileName) {
    this.useRollingFileName = useRollingFileName;
  }
}
