/*
 * Holds one session's outgoing send state: the packages queued for the peer, the first transport
 * error and the handler of the data request in progress. It is a plain holder with no locking, and
 * the getters return the stored references, so a caller that edits the returned list edits the
 * model's own list.
 */
package com.obtatec.dataghost.sdk.mgr;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.BaseProtocolHandler;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-session send state, fetched through AmiModelManager.getAmiSendModel.
 */
public class AmiSendModel {

    // 将要发送给对方的TransportPackage列表
    private List<TransportPackage> transportPackages = new ArrayList<TransportPackage>();

    // 发送错误，只记录第一个
    private AmiError.TransportError transportError = null;

    // 当前的数据发送请求处理器
    private BaseProtocolHandler transDataRequestHandler = null;

    public List<TransportPackage> getTransportPackages() {
        return transportPackages;
    }

    public void setTransportPackages(List<TransportPackage> transportPackages) {
        this.transportPackages = transportPackages;
    }

    public AmiError.TransportError getTransportError() {
        return transportError;
    }

    /**
     * Stores whatever it is given, including null, so keeping only the first error is up to the
     * caller.
     */
    public void setTransportError(AmiError.TransportError transportError) {
        this.transportError = transportError;
    }

    public BaseProtocolHandler getTransDataRequestHandler() {
        return transDataRequestHandler;
    }

    public void setTransDataRequestHandler(BaseProtocolHandler transDataRequestHandler) {
        this.transDataRequestHandler = transDataRequestHandler;
    }
}
