/*
 * Stand-in for the evdaro framework's host container com.evdaro.framework.core.domain.ApplicationContainer:
 * a plain replacement that only runs the AppLifecycle services registered with ServiceLoader.
 */
package com.evdaro.framework.core.domain;

import com.evdaro.framework.core.service.lifecycle.AppLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ApplicationContainer {

    private final List<AppLifecycle> started = new ArrayList<>();

    public void start() throws Throwable {
        for (AppLifecycle lifecycle : ServiceLoader.load(AppLifecycle.class)) {
            lifecycle.start(this);
            started.add(lifecycle);
        }
    }

    public void stop() throws Throwable {
        for (AppLifecycle lifecycle : started) {
            lifecycle.stop(this);
        }
        started.clear();
    }
}
