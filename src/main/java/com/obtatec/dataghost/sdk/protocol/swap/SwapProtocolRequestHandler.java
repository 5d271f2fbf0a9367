/*
 * Client side of protocol-version negotiation. It builds local protocol info and sends it as a map
 * from protocol type to a list of supported versions. It then reads the host's map and stores it
 * as the remote protocols. Finally InfoManager analyses local and remote protocols together, so
 * both must be stored before analysisProtocol runs.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class SwapProtocolRequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_PROTOCOL;
    }

    // *********交换协议版本号信息*********//
    @Override
    public void onBeforeRequestWrite() throws Exception {
        // The local map must exist before executeRequestWrite fetches and sends it.
        InfoManager.getInstance().initLocalProtocolInfo();
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        Map<String, List<Integer>> localProtocolInfo = InfoManager.getInstance().getLocalProtocolInfo();
        return AmiFileUtil.writeObjects(os, localProtocolInfo);
    }

    @Override
    public List<Object> executeRequestRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAfterRequestRead(List<Object> objList) throws Exception {
        // Unchecked cast: the reply must be a Map<String, List<Integer>>, and wrong element types
        // show up only when InfoManager uses it.
        Map<String, List<Integer>> remoteProtocolInfo = (Map<String, List<Integer>>) objList.get(0);
        InfoManager.getInstance().initRemoteProtocols(remoteProtocolInfo);
        // Both inputs are in place at this point: the local map from onBeforeRequestWrite and the
        // remote map from the line above.
        InfoManager.getInstance().analysisProtocol();
    }

}
