package com.obtatec.dataghost.exchange.model;

/**
 * States of a receive.
 */
public enum ReceiveStatus {
    NIL,
    RECEIVE_PREPARE,
    RECEIVING_INFO,
    PREPARE_RECEIVE_DATA,
    RECEIVING_DATA,
    RECEIVE_SUCCESS,
    RECEIVE_FAILED;

    /**
     * True from preparation until the receive ends in success or failure.
     */
    public static boolean isReceiving(ReceiveStatus status) {
        return status == RECEIVE_PREPARE || status == RECEIVING_INFO
                || status == PREPARE_RECEIVE_DATA || status == RECEIVING_DATA;
    }
}
