/*
 * Host side of protocol-version negotiation. It reads the client's map from protocol type to
 * supported versions and stores it as the remote protocols. In the same read hook it builds local
 * protocol info and runs the analysis. The write step then sends that same local map back.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

//交换协议版本号
public class SwapProtocolResponseHandler extends CommonResponseHandler {
    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_PROTOCOL;
    }

    // *********交换协议版本号信息*********//
    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAfterResponseRead(List<Object> objList) throws Exception {
        // Unchecked cast: the request must be a Map<String, List<Integer>>, and wrong element
        // types show up only when InfoManager uses it.
        Map<String, List<Integer>> remoteProtocolInfo = (Map<String, List<Integer>>) objList.get(0);
        InfoManager.getInstance().initRemoteProtocols(remoteProtocolInfo);
        // The local info is built here, because this class overrides no before-write hook;
        // analysisProtocol needs it and executeResponseWrite sends it.
        InfoManager.getInstance().initLocalProtocolInfo();
        InfoManager.getInstance().analysisProtocol();
    }

    @Override
    public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
        Map<String, List<Integer>> localProtocolInfo = InfoManager.getInstance().getLocalProtocolInfo();
        return AmiFileUtil.writeObjects(os, localProtocolInfo);
    }

}
