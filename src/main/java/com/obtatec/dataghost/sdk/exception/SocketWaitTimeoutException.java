package com.obtatec.dataghost.sdk.exception;

/**
 * 等待对端（重试请求等）超时
 */
public class SocketWaitTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public SocketWaitTimeoutException(String message) {
        super(message);
    }
}
