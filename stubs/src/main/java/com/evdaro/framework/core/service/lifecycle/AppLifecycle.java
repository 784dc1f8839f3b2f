/*
 * Stand-in for the evdaro framework interface
 * com.evdaro.framework.core.service.lifecycle.AppLifecycle.
 */
package com.evdaro.framework.core.service.lifecycle;

import com.evdaro.framework.core.domain.ApplicationContainer;

public interface AppLifecycle {

    void start(ApplicationContainer container) throws Throwable;

    void stop(ApplicationContainer container) throws Throwable;
}
