package com.obtatec.dataghost.msg;

import com.obtatec.dataghost.util.LogUtil;

/**
 * Message bus: hands a message and its optional data to every listener registered for it in
 * RegisterManager, on the calling thread.
 */
public class ExDispatcher {

    public static void dispatchMessage(IMessage message) {
        dispatchMessage(message, null);
    }

    public static void dispatchMessage(IMessage message, Object data) {
        LogUtil.d("dispatchMessage: " + message);
        for (MessageListener listener : RegisterManager.getInstance().getListeners(message)) {
            listener.onMessage(message, data);
        }
    }
}
