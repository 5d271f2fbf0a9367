/*
 * Values a retry request moves through; RetryManager starts at NIL.
 */
package com.obtatec.dataghost.sdk.retry;

/**
 * 数据重传状态
 */
public enum RetryStatus {
    NIL,
    RETRYING,
    RETRY_FAILED,
}
