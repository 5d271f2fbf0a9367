package com.obtatec.dataghost.share.ui;

import com.obtatec.dataghost.msg.IMessage;

/**
 * Messages of the app-share screens.
 */
public enum ShareMessage implements IMessage {
    WIFI_AP_STATE_CHANGED
}
