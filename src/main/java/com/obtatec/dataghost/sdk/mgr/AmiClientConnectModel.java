package com.obtatec.dataghost.sdk.mgr;

import com.obtatec.dataghost.sdk.vo.connect.AmiHostInfo;

/**
 * Per-session client connect state, fetched through AmiModelManager.getAmiClientConnectModel.
 * connecting stays true from AmiClientConnection.connect until the host's network is joined.
 */
public class AmiClientConnectModel {

    private boolean connecting = false;
    private AmiHostInfo hostInfo = null;

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public AmiHostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(AmiHostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }
}
