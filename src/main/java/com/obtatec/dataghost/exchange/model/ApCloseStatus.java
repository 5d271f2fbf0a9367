package com.obtatec.dataghost.exchange.model;

/**
 * Why the hotspot closed: NIL while it is up or not yet made, NORMAL_CLOSED when this app closed
 * it.
 */
public enum ApCloseStatus {
    NIL,
    NORMAL_CLOSED,
}
