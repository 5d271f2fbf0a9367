package com.obtatec.dataghost.exchange.model;

/**
 * States of the new phone's scan and of its connection to an old phone.
 */
public enum ClientConnectStatus {
    NIL,
    SCANNING,
    SCAN_FAILED,
    CONNECT_REQUESTING,
    CONNECTED,
    CONNECT_FAILED,
}
