package com.jalnetra.backbone.runtime.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Turns millisecond timestamps into microsecond timestamps so that several timestamps taken within the same
 * millisecond stay distinct and ordered.
 * 
 * If the given time goes back, the timestamp restarts from that time.
 */
public class MonotonicTimeStamp {

    /**
     * Last issued value in microseconds; 0 means none issued yet.
     */
    private AtomicLong lastTimeMicros;

    public MonotonicTimeStamp() {
        lastTimeMicros = new AtomicLong(0);
    }

    /**
     * Whether the given time lies before the millisecond of the last issued timestamp.
     * 
     * @param timeMillis The callers new timestamp
     * @return true if this is in the past relative to the last recorded timestamp.
     */
    public boolean isInThePast(long timeMillis) {
        // Compares whole milliseconds: a last value of 5000999 micros gives 5000, so 4999 is in
        // the past and 5000 is not.
        return (lastTimeMicros.get() / 1000) > timeMillis;
    }

    /**
     * @param timeMillis the current time (in millis)
     * @return a timestamp for that time (in microseconds)
     */
    public long getMicros(long timeMillis) {
        long newTimeMicros, l_lastTimeMicros;
        long lastTimeMillis;
        // If another thread stored a value since the read, the loop recomputes, so concurrent
        // callers in one millisecond get distinct values until 999 is reached.
        do {
            l_lastTimeMicros = lastTimeMicros.get();

            lastTimeMillis = l_lastTimeMicros / 1000;

            // One millisecond yields up to 1000 values, e.g. 7000000, 7000001 ... 7000999; later
            // calls repeat 7000999 without storing it.
            if (lastTimeMillis == timeMillis) {
                if ((l_lastTimeMicros % 1000) >= 999) {
                    // no microseconds left in this millisecond; hand out its last one again
                    return timeMillis * 1000 + 999;
                } else {
                    newTimeMicros = l_lastTimeMicros + 1;
                }
            } else if (timeMillis <= lastTimeMillis) {
                // clock went back: restart from the given time
                newTimeMicros = timeMillis * 1000;
                lastTimeMicros.set(newTimeMicros);
                return newTimeMicros;
            } else {
                // new millisecond: start at its first microsecond
                newTimeMicros = timeMillis * 1000;
            }
        } while (!lastTimeMicros.compareAndSet(l_lastTimeMicros, newTimeMicros));
        return newTimeMicros;
    }

}
