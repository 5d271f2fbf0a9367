package com.obtatec.dataghost.ui.message;

import com.obtatec.dataghost.msg.IMessage;

/**
 * Lifecycle messages of the new-phone screen; they pause and resume the scan sound.
 */
public enum UIMessage implements IMessage {
    C_NEW_ACTIVITY_RESUME,
    C_NEW_ACTIVITY_PAUSE,
}
