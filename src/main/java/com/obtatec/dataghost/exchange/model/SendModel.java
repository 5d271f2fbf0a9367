package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.sdk.env.AmiError;

/**
 * Send-side progress model of the old phone.
 */
public class SendModel extends BaseTransferModel {
    private SendStatus sendStatus = null;
    private AmiError.TransportError transportError = null;

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public AmiError.TransportError getTransportError() {
        return transportError;
    }

    public void setTransportError(AmiError.TransportError transportError) {
        this.transportError = transportError;
    }

    /**
     * True only in the data phase; a stop or the end of the send turns it false, which tells the
     * per-type sender threads to quit.
     */
    public boolean isSendingData() {
        return sendStatus == SendStatus.SENDING_DATA;
    }
}
