package com.obtatec.dataghost.exchange.model;

/**
 * States of the old phone's hotspot and of its connection to a new phone.
 */
public enum HostConnectStatus {
    NIL,
    AP_CREATING,
    AP_CREATE_SUCCESS,
    AP_CREATE_FAILED,
    CONNECT_WAITING,
    CONNECT_ASSURING,
    CONNECTED,
    CONNECT_FAILED,
    AP_CLOSED,
    AP_CLEARED,
}
