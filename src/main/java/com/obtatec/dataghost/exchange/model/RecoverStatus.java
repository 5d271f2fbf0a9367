package com.obtatec.dataghost.exchange.model;

/**
 * States of the restore of received data; NIL when no restore is under way.
 */
public enum RecoverStatus {
    NIL,
    RECOVER_PREPARE,
    RECOVER_PROMPT,
    RECOVERING_DATA;

    /**
     * True from preparation (including the SMS-setting prompt) until the restore finishes.
     */
    public static boolean isRecovering(RecoverStatus status) {
        return status == RECOVER_PREPARE || status == RECOVER_PROMPT || status == RECOVERING_DATA;
    }
}
