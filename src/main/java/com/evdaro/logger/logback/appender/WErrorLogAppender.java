/*
 * Concrete appender whose behavior all comes from AbstractWErrorLogAppender.
 */
package com.evdaro.logger.logback.appender;

import com.evdaro.logger.logback.appender.errorlog.AbstractWErrorLogAppender;

public class WErrorLogAppender extends AbstractWErrorLogAppender {
}
