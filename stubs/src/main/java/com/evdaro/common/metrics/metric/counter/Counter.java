/*
 * Stand-in for the evdaro common library class com.evdaro.common.metrics.metric.counter.Counter.
 */
package com.evdaro.common.metrics.metric.counter;

import java.util.concurrent.atomic.AtomicLong;

public class Counter {

    private final AtomicLong count = new AtomicLong();

    public void inc() {
        count.incrementAndGet();
    }

    public long getCount() {
        return count.get();
    }
}
