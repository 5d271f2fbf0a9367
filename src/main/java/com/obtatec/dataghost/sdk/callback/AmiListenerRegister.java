/*
 * Central store for the SDK's callbacks, with one slot for each kind of listener: client connect,
 * host connect, send, receive, filter and heartbeat. SDK classes read a slot through getInstance,
 * for example AmiHostConnection for host events and AmiSender and AmiReceiver for transfer
 * failures. Each slot holds at most one listener, and setting a new one replaces the old. Getters
 * return null until something is set, so a listener must be registered before code that calls it
 * runs.
 */
package com.obtatec.dataghost.sdk.callback;

import com.obtatec.dataghost.sdk.heartbeat.IHeartbeatDetectListener;

/**
 * SDK的回调函数注册中心
 */
public class AmiListenerRegister {

    /**
     * Created on the first getInstance call, with no locking, and shared by every caller
     * afterwards.
     */
    private static AmiListenerRegister instance = null;
    /**
     * All slots start null and go back to null when their remove method is called.
     */
    private IAmiClientConnectListener clientConnectListener = null;
    private IAmiHostConnectListener hostConnectListener = null;
    private IAmiSendListener sendListener = null;
    private IAmiReceiveListener receiveListener = null;
    private IAmiFilterListener filterListener = null;
    private IHeartbeatDetectListener heartbeatDetectListener = null;

    private AmiListenerRegister() {
    }

    public static AmiListenerRegister getInstance() {
        if (instance == null) {
            instance = new AmiListenerRegister();
        }
        return instance;
    }

    public IAmiClientConnectListener getClientConnectListener() {
        return clientConnectListener;
    }

    public void setClientConnectListener(IAmiClientConnectListener clientConnectListener) {
        this.clientConnectListener = clientConnectListener;
    }

    public void removeClientConnectListener(IAmiClientConnectListener clientConnectListener) {
        this.clientConnectListener = null;
    }

    /**
     * createAP calls onAPFailed on this result directly, so a host listener must be set before
     * createAP runs on a device without AP support.
     */
    public IAmiHostConnectListener getHostConnectListener() {
        return hostConnectListener;
    }

    public void setHostConnectListener(IAmiHostConnectListener hostConnectListener) {
        this.hostConnectListener = hostConnectListener;
    }

    public void removeHostConnectListener(IAmiHostConnectListener hostConnectListener) {
        this.hostConnectListener = null;
    }

    /**
     * AmiSender.stopSend calls onSendDataTotalFailed on this result without checking for null.
     */
    public IAmiSendListener getSendListener() {
        return sendListener;
    }

    public void setSendListener(IAmiSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void removeSendListener(IAmiSendListener sendListener) {
        this.sendListener = null;
    }

    /**
     * AmiReceiver.stopReceive calls onReceiveDataTotalFailed on this result without checking for
     * null.
     */
    public IAmiReceiveListener getReceiveListener() {
        return receiveListener;
    }

    public void setReceiveListener(IAmiReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void removeReceiveListener(IAmiReceiveListener receiveListener) {
        this.receiveListener = null;
    }

    public IAmiFilterListener getFilterListener() {
        return filterListener;
    }

    public void setFilterListener(IAmiFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void removeFilterListener(IAmiFilterListener filterListener) {
        this.filterListener = null;
    }

    public IHeartbeatDetectListener getHeartbeatDetectListener() {
        return heartbeatDetectListener;
    }

    public void setHeartbeatDetectListener(IHeartbeatDetectListener heartbeatDetectListener) {
        this.heartbeatDetectListener = heartbeatDetectListener;
    }

}
