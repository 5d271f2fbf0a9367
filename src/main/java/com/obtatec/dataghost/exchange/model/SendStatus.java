package com.obtatec.dataghost.exchange.model;

/**
 * States of a send; a send model starts with no status (null).
 */
public enum SendStatus {
    SEND_PREPARE,
    SENDING_INFO,
    SENDING_DATA,
    SEND_SUCCESS,
    SEND_FAILED;

    /**
     * True from preparation until the send ends in success or failure.
     */
    public static boolean isSending(SendStatus status) {
        return status == SEND_PREPARE || status == SENDING_INFO || status == SENDING_DATA;
    }
}
