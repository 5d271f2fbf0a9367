package com.obtatec.dataghost.exchange.model;

import com.obtatec.dataghost.sdk.env.AmiError;

/**
 * Receive-side progress model of the new phone.
 */
public class ReceiveModel extends BaseTransferModel {
    private ReceiveStatus receiveStatus = ReceiveStatus.NIL;
    private AmiError.TransportError transportError = null;
    /**
     * Set when the data phase begins and cleared by the screen that opens the receive page, so a
     * screen resumed later still opens it once.
     */
    private boolean needStartReceive = false;

    public ReceiveStatus getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(ReceiveStatus receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public AmiError.TransportError getTransportError() {
        return transportError;
    }

    public void setTransportError(AmiError.TransportError transportError) {
        this.transportError = transportError;
    }

    public boolean isNeedStartReceive() {
        return needStartReceive;
    }

    public void setNeedStartReceive(boolean needStartReceive) {
        this.needStartReceive = needStartReceive;
    }
}
