package com.evdaro.logger.logback.appender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AsyncAppenderBase;

import com.evdaro.framework.core.common.utils.EnvUtils;
import com.evdaro.logger.logback.WLoggingEnvironmentSupport;

public class WAsyncAppender extends AsyncAppenderBase<ILoggingEvent> {

    /**
     * A stack trace is very useful in debugging but its generation costs performance.
     * 包含asyncAppender中委派出去的父类logger的method的相关信息
     *
     * @see logback config {@code includeCallerData}
     */
    private Boolean includeLocation;

    @Override
    protected void preprocess(ILoggingEvent eventObject) {
        // Must run on the caller thread so event data is captured before the event is queued for
        // the worker thread.
        eventObject.prepareForDeferredProcessing();
        boolean includeLocation;
        // In production after startup, caller data is never captured, whatever includeLocation
        // says.
        if (WLoggingEnvironmentSupport.appStartFinished() && EnvUtils.prod()) {
            // 默认在生产环境下不考虑设置
            includeLocation = false;
        } else if (this.includeLocation == null) {
            includeLocation = false;
        } else {
            includeLocation = this.includeLocation;
        }
        if (includeLocation) {
            // stack trace impact performance
            eventObject.getCallerData();
        }
    }

    public void setIncludeLocation(Boolean includeLocation) {
        this.includeLocation = includeLocation;
    }
}
