/*
 * Builds a private chain of logback components from string settings when it starts: an optional
 * threshold filter, a pattern encoder, a rolling file appender with time or size-and-time rolling,
 * and, when async is on, a WAsyncAppender around that file appender. Each event reaching append
 * goes to the outermost appender built, so start must run before any event arrives. Relative file
 * names and patterns are placed under the business log directory from WLoggingEnvironmentSupport,
 * which may create that directory. Stop stops this appender first, then the inner chain.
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
import com.evdaro.logger.logback.encoder.WBusinessPatternLayoutEncoder;
import com.evdaro.logger.logback.utils.StringUtils;

import java.io.File;

/**
 * paramname defaults meaning
 * <p>
 * fileName name of file like "sep_pos_trade.log", relative names are placed in the business log directory
 * filePattern pattern like "sep_pos_trade.%d{yyyy-MM-dd}", relative patterns are placed in the business log directory,
 * default derived from fileName
 * layout log template
 * maxFileSize 1GB   -1 for unlimit, e.g 500MB
 * maxHistory 30
 * level threshold level
 * async true    control if use async
 * queueSize 512
 * filePatternWithHours false let pattern to be like "sep_pos_trade.%d{yyyy-MM-dd-HH}",default false
 * autoGz false
 */
public class WBusinessFileAppender extends AppenderBase<ILoggingEvent> {

    /**
     * Appended only when autoGz is on and the pattern already ends in ".log".
     */
    private static final String GZ_SUFFIX = ".gz";
    /**
     * Appended when autoGz is on and the pattern ends in neither ".log" nor ".log.gz".
     */
    private static final String LOG_GZ_SUFFIX = ".log.gz";

    private boolean immediateFlush = true;

    private boolean append = true;

    /**
     * 默认滚动文件名模式是否按小时滚动
     */
    private boolean filePatternWithHours = false;

    /**
     * 日志文件名
     */
    private String fileName;

    /**
     * 滚动文件名模式
     */
    private String filePattern;


    /**
     * 日志文件输出格式
     */
    private String layout = null;

    /**
     * 日志滚动文件的最大文件体积：
     * 单位:KB,MB,GB
     */
    private String maxFileSize = "1GB";

    /**
     * 最大历史文件数
     */
    private int maxHistory = 30;

    /**
     * 日志级别
     */
    private String level;

    /**
     * 是否开启异步日志
     */
    private boolean async = true;

    /**
     * 是否开启阻塞式异步日志
     */
    private boolean blocking = false;

    /**
     * 异步日志缓冲队列大小
     */
    private int queueSize = 512;

    /**
     * 包含asyncAppender中委派出去的父类logger的method的相关信息
     * 是否关心程序执行位置
     */
    private Boolean includeLocation;

    /**
     * Null until initAppender runs; then it holds the file appender, or the async wrapper when
     * async is on.
     */
    private Appender<ILoggingEvent> appender = null;

    /**
     * The same started filter instance is added to both the file appender and the async wrapper.
     */
    private ThresholdFilter filter;
    /**
     * 日志文归档gz格式后缀
     * 如果开启，则文件如"sep_pos_trade.%d{yyyy-MM-dd}.%i.log.gz"
     * 如果不开启，则文件如"sep_pos_trade.%d{yyyy-MM-dd}.%i.log"
     * 如果滚动文件名模式已以".log.gz"结尾，则不再追加后缀。
     */
    private boolean autoGz = false;


    /**
     * 是否使用滚动文件名作为当前文件名
     * if true ignore fileName
     */
    private boolean useRollingFileName = false;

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
        // Stopping the async appender also stops the file appender attached to it.
        if (appender != null) appender.stop();
    }

    public void initAppender() {

        // The filter is built only when a level is given; without one, every event passes.
        if (StringUtils.hasText(level)) {  //validate level
            ThresholdFilter filter = new ThresholdFilter();
            filter.setContext(getContext());
            filter.setLevel(level);
            filter.start();
            this.filter = filter;
        }

        WBusinessPatternLayoutEncoder patternLayoutEncoder = new WBusinessPatternLayoutEncoder();
        patternLayoutEncoder.setContext(getContext());
        patternLayoutEncoder.setCharset(Charsets.UTF_8);
        patternLayoutEncoder.setPattern(layout);
        patternLayoutEncoder.setImmediateFlush(immediateFlush);
        patternLayoutEncoder.setIncludeLocation(includeLocation);
        patternLayoutEncoder.start();

        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<ILoggingEvent>();
        fileAppender.setContext(getContext());
        fileAppender.setEncoder(patternLayoutEncoder);
        fileAppender.setName(getName() + "_" + "file");

        if (filter != null) fileAppender.addFilter(filter);

        fileAppender.setAppend(append);

        // Checked only after the filter and encoder have been built and started.
        Asserts.notEmpty(fileName, "FileName 必须不能为空");

        String logsPropertyValue = WLoggingEnvironmentSupport.getBusinessLogsPropertyValue();
        // A relative business log directory is made absolute against the working directory.
        String basePath = new File(logsPropertyValue).getAbsolutePath();

        String targetFileName = fileName;
        // Names starting with the separator count as absolute. For example, fileName "trade" with
        // base "/data/business-logs" becomes "/data/business-logs/trade.log".
        if (!fileName.startsWith(File.separator)) {
            targetFileName = basePath + File.separator + fileName;
        }
        if (!targetFileName.endsWith(".log")) {
            targetFileName += ".log";
        }

        String targetFilePattern;
        if (!StringUtils.hasText(filePattern)) {
            // Strips the four characters of ".log" that the step above guarantees. For example,
            // "/data/business-logs/trade.log" becomes "/data/business-logs/trade.%d{yyyy-MM-dd}".
            targetFilePattern = targetFileName.substring(0, targetFileName.length() - 4);
            targetFilePattern += (filePatternWithHours ? ".%d{yyyy-MM-dd-HH}" : ".%d{yyyy-MM-dd}");
        } else {
            if (filePattern.startsWith(File.separator)) {
                targetFilePattern = filePattern;
            } else {
                targetFilePattern = basePath + File.separator + filePattern;
            }
        }
        // Size-based rolling needs %i in the pattern, e.g. "/logs/trade.%d{yyyy-MM-dd}.%i.log",
        // before a ".log" or ".log.gz" the pattern ends in; omitted when maxFileSize is "-1".
        if (!"-1".equals(maxFileSize) && !targetFilePattern.contains("%i")) {
            // When the pattern has no ".log" ending, the optional group matches the empty string
            // at the end, so "/x/trade.%d{yyyy-MM-dd}" becomes "/x/trade.%d{yyyy-MM-dd}.%i".
            targetFilePattern = targetFilePattern.replaceFirst("(\\.log(\\.gz)?)?$", ".%i$1");
        }
        // A pattern already ending in ".log.gz" is left as is, even with autoGz off; one ending in
        // ".log" only gets ".gz" with autoGz.
        if (autoGz && targetFilePattern.endsWith(".log")) {
            targetFilePattern = targetFilePattern + GZ_SUFFIX;
        } else if (autoGz && !targetFilePattern.endsWith(LOG_GZ_SUFFIX)) {
            targetFilePattern = targetFilePattern + LOG_GZ_SUFFIX;
        } else if (!targetFilePattern.endsWith(LOG_GZ_SUFFIX) && !targetFilePattern.endsWith(".log")) {
            // Without autoGz, the default pattern "/x/trade.%d{yyyy-MM-dd}.%i" gets ".log"; with
            // autoGz, the branch above would give ".log.gz".
            targetFilePattern = targetFilePattern + ".log";
        }
        // When no file is set, the rolling policy's pattern names the active file.
        if (!useRollingFileName) {
            fileAppender.setFile(targetFileName);
        }


        // 滚动策略配置
        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        rollingPolicy.setContext(getContext());
        rollingPolicy.setMaxHistory(maxHistory);
        rollingPolicy.setFileNamePattern(targetFilePattern);
        // The policy must know its parent appender before it starts.
        rollingPolicy.setParent(fileAppender);

        // Unlimited size means rolling by time only, which matches skipping %i above.
        if ("-1".equals(maxFileSize)) { // unlimit
            rollingPolicy.start();
            fileAppender.setRollingPolicy(rollingPolicy);
        } else {
            SizeAndTimeBasedFNATP<ILoggingEvent> sizeAndTimeBasedFNATP = new SizeAndTimeBasedFNATP<ILoggingEvent>();
            sizeAndTimeBasedFNATP.setContext(getContext());

            fileAppender.setRollingPolicy(rollingPolicy);
            // Parses strings such as "500MB"; a malformed value throws IllegalArgumentException
            // while the appender starts.
            sizeAndTimeBasedFNATP.setMaxFileSize(FileSize.valueOf(maxFileSize));
            sizeAndTimeBasedFNATP.setTimeBasedRollingPolicy(rollingPolicy);

            rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimeBasedFNATP);

            rollingPolicy.start();
            sizeAndTimeBasedFNATP.start();

            // Lets the size check also trigger rollover between time boundaries.
            fileAppender.setTriggeringPolicy(sizeAndTimeBasedFNATP);
        }

        fileAppender.start();
        // Kept as the target unless the async branch below replaces it.
        appender = fileAppender;

        //async
        if (async) {
            WAsyncAppender asyncAppender = new WAsyncAppender();
            asyncAppender.setContext(getContext());
            asyncAppender.setName(getName() + "_" + "async");
            asyncAppender.setQueueSize(queueSize);
            // A threshold of -2 stops AsyncAppenderBase from dropping lower-level events, and
            // neverBlock stays false, so a full queue blocks callers. Otherwise a full queue drops
            // events instead of blocking.
            if (blocking) {
                asyncAppender.setDiscardingThreshold(-2);
            } else {
                asyncAppender.setNeverBlock(true);
            }
            asyncAppender.addAppender(fileAppender);
            if (filter != null) asyncAppender.addFilter(filter);
            if (StringUtils.hasText(layout)) {
                // A layout with text but without %L or %line leaves the wrapper's includeLocation
                // unset, so the wrapper does not gather caller data even when includeLocation was
                // configured true.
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
        // Relies on start having built the chain; the filter and async queue are applied
        // downstream.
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
