/*
 * Registered as an AppLifecycle service named "wloggingLifeCycle". Its start sets
 * WLoggingEnvironmentSupport's startup flag, so environment and app name lookups then use
 * EnvUtils; stop does nothing.
 */
package com.evdaro.logger.logback;

import com.evdaro.common.microkernel.auto.AutoService;
import com.evdaro.framework.core.domain.ApplicationContainer;
import com.evdaro.framework.core.service.lifecycle.AppLifecycle;

@AutoService(spi = AppLifecycle.class,
        name = "wloggingLifeCycle")
public class WLoggingLifeCycle implements AppLifecycle {

    @Override
    public void start(ApplicationContainer container) throws Throwable {
        WLoggingEnvironmentSupport.APPLICATION_START_FINISHED.set(true);
    }

    @Override
    public void stop(ApplicationContainer container) throws Throwable {

    }
}
