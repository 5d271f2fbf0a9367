/*
 * Holds the current retry status in a lazily created singleton, starting at NIL, and logs each
 * change with its old and new value.
 */
package com.obtatec.dataghost.sdk.retry;

import com.obtatec.dataghost.util.LogUtil;

/**
 * 记录数据重传请求的状态
 */
public class RetryManager {

    private static RetryManager instance = null;
    private RetryStatus retryStatus = RetryStatus.NIL;

    private RetryManager() {
    }

    public static RetryManager getInstance() {
        if (instance == null) {
            instance = new RetryManager();
        }
        return instance;
    }

    public void setRetryStatus(RetryStatus retryStatus) {
        LogUtil.i("重传状态：" + this.retryStatus + " -> " + retryStatus);
        this.retryStatus = retryStatus;
    }
}
