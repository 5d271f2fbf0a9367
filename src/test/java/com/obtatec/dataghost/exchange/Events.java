/*
 * Records every ExMessage that RegisterManager dispatches, so a test can wait for one. listen
 * registers a new instance for all ExMessage values, and close removes it. onMessage appends each
 * arrival to seen and keeps any non-null data per message. await waits until it can take one
 * arrival out of seen, then returns that message's stored data.
 */
package com.obtatec.dataghost.exchange;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ExMessages this phone's managers dispatch, heard as a screen listening to all of them. */
final class Events implements MessageListener {
    /**
     * Duplicates are kept in arrival order, so a message dispatched twice can be awaited twice.
     */
    private final List<IMessage> seen = new CopyOnWriteArrayList<IMessage>();
    /**
     * Only the latest non-null value is kept per message; a null dispatch leaves an earlier value
     * in place.
     */
    private final Map<IMessage, Object> data = new ConcurrentHashMap<IMessage, Object>();

    static Events listen() {
        Events events = new Events();
        RegisterManager.getInstance().registerListeners(Arrays.<IMessage>asList(ExMessage.values()), events);
        return events;
    }

    void close() {
        RegisterManager.getInstance().removeListeners(Arrays.<IMessage>asList(ExMessage.values()), this);
    }

    @Override
    public void onMessage(IMessage message, Object value) {
        seen.add(message);
        if (value != null) {
            data.put(message, value);
        }
    }

    boolean has(IMessage message) {
        return seen.contains(message);
    }

    /** Waits (the main looper running) until the message came, and takes it; returns its data. */
    Object await(IMessage message, long ms) {
        // List.remove takes one occurrence and returns true only if one was there, so each await
        // uses up exactly one arrival.
        Phone.until(message + " in " + seen, ms, () -> seen.remove(message));
        return data.get(message);
    }

    Object await(IMessage message) {
        return await(message, 60000);
    }
}
