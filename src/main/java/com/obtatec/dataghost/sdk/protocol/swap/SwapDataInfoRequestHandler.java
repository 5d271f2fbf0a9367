/*
 * Client side of the data-info exchange. It sends the list of versions it supports and reads back
 * the single version the peer chose. For version 1 it then reads a JSON PrivateDataInfo and stores
 * it on the host-connect model as the remote private-space info. Any other version skips the
 * payload and goes straight to the base class.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.protocol.CustomerRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.PrivateDataInfo;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SwapDataInfoRequestHandler extends CustomerRequestHandler {
    /**
     * Supported versions; onBeforeRequest appends 1 on every call, so reusing one instance leaves
     * duplicates such as [1, 1].
     */
    List<Integer> versions = new ArrayList<Integer>();

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_DATA_INFO;
    }

    @Override
    public void onBeforeRequest() throws Exception {
        this.versions.add(1);
    }

    @Override
    public List<Object> executeRequest(InputStream is, OutputStream os, Object... params) throws Exception {
        AmiFileUtil.writeObjects(os, versions);
        // The peer replies with a single Integer, the version it picked from the list just sent.
        int version = (Integer) AmiFileUtil.readObjects(is, 1).get(0);
        LogUtil.i("交换数据信息协议所支持的版本号：" + version);
        // Only version 1 carries a payload. For any other value nothing more is read, so the
        // stream stays aligned only if the peer also sent nothing for it.
        switch (version) {
        case 1:
            handlePrivateDataInfo(is);
            break;
        }
        return super.executeRequest(is, os, params);
    }

    private void handlePrivateDataInfo(InputStream is) throws Exception {
        // The version 1 payload is one JSON string, which is parsed into PrivateDataInfo.
        String json = (String) AmiFileUtil.readObjects(is, 1).get(0);
        LogUtil.i("得到客户端的私密空间信息为" +json);
        PrivateDataInfo dataInfo = CommonUtil.getEntity(json, PrivateDataInfo.class);
        ModelManager.getHostConnectModel().setRemotePrivateDataInfo(dataInfo);
    }

    @Override
    public void onAfterRequest(List<Object> objList) throws Exception {
        super.onAfterRequest(objList);

    }

}
