/*
 * Stand-in for the evdaro common library class com.evdaro.common.metrics.Metrics: one Counter per
 * name, made on first use.
 */
package com.evdaro.common.metrics;

import com.evdaro.common.metrics.metric.counter.Counter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

public final class Metrics {

    private static final ConcurrentMap<String, Counter> COUNTERS = new ConcurrentHashMap<>();

    private Metrics() {
    }

    public static Supplier<Counter> counter(String name) {
        return () -> COUNTERS.computeIfAbsent(name, key -> new Counter());
    }
}
