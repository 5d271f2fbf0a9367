package com.obtatec.dataghost.msg;

/**
 * Receives dispatched messages on the dispatching thread, which may not be the main thread.
 */
public interface MessageListener {
    void onMessage(IMessage iMessage, Object data);
}
