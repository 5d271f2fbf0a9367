package com.obtatec.dataghost.util;

import android.os.SystemClock;

/**
 * Logs how long the block between logBegin and logEnd on the same thread took.
 */
public class PerformanceLog {
    private static final ThreadLocal<String> TAG = new ThreadLocal<String>();
    private static final ThreadLocal<Long> BEGIN_TIME = new ThreadLocal<Long>();

    public static void logBegin(String tag) {
        TAG.set(tag);
        BEGIN_TIME.set(SystemClock.elapsedRealtime());
    }

    public static void logEnd() {
        Long begin = BEGIN_TIME.get();
        if (begin != null) {
            LogUtil.i(TAG.get() + " 耗时：" + (SystemClock.elapsedRealtime() - begin) + "ms");
        }
    }
}
