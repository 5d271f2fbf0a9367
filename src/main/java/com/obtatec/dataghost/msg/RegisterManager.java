package com.obtatec.dataghost.msg;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of message -> listeners read by ExDispatcher. Messages are dispatched from many
 * threads, so both levels are concurrent collections.
 */
public class RegisterManager {
    private static RegisterManager instance = null;
    private final Map<IMessage, List<MessageListener>> listenerMap =
            new ConcurrentHashMap<IMessage, List<MessageListener>>();

    private RegisterManager() {
    }

    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    /**
     * A listener registered twice for one message still receives it once.
     */
    public synchronized void registerListeners(List<IMessage> messages, MessageListener listener) {
        for (IMessage message : messages) {
            List<MessageListener> listeners = listenerMap.get(message);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<MessageListener>();
                listenerMap.put(message, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public synchronized void removeListeners(List<IMessage> messages, MessageListener listener) {
        for (IMessage message : messages) {
            List<MessageListener> listeners = listenerMap.get(message);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    public List<MessageListener> getListeners(IMessage message) {
        List<MessageListener> listeners = listenerMap.get(message);
        return listeners == null ? Collections.<MessageListener>emptyList() : listeners;
    }
}
