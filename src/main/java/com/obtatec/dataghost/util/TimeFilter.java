/*
 * Rate-limits an action by monotonic elapsed time; the synchronized check both tests and records
 * the pass, so two concurrent callers cannot both pass.
 */
package com.obtatec.dataghost.util;

import android.os.SystemClock;

/**
 * Throttle: checkActionTime() passes at most once per interval.
 */
public class TimeFilter {
    private final long intervalMillis;
    private long lastActionTime = 0;

    public TimeFilter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public synchronized boolean checkActionTime() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no pass yet, so the first call passes whatever the interval.
        if (lastActionTime == 0 || now - lastActionTime >= intervalMillis) {
            lastActionTime = now;
            return true;
        }
        return false;
    }
}
