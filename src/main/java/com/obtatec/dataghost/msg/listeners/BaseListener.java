package com.obtatec.dataghost.msg.listeners;

import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;

/**
 * Base of the app-wide listeners that DataGhostApp registers for the messages they name.
 */
public abstract class BaseListener implements MessageListener {

    public abstract IMessage[] getMessages();
}
