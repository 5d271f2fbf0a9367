/*
 * Host side of the data-info exchange. It reads the requester's version list, settles on one
 * version with AmiCommonUtil, and writes that number back. For version 1 it then writes a JSON
 * PrivateDataInfo carrying the local encryption-space flag. The write order, version first and
 * then payload, matches what SwapDataInfoRequestHandler reads.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.data.utils.PrivateSpaceUtil;
import com.obtatec.dataghost.sdk.protocol.CustomerResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.PrivateDataInfo;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SwapDataInfoResponseHandler extends CustomerResponseHandler {
    /**
     * Locally supported versions, filled by onBeforeResponse; each call appends another 1.
     */
    List<Integer> versions = new ArrayList<Integer>();

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_DATA_INFO;
    }

    @Override
    public void onBeforeResponse() throws Exception {
        this.versions.add(1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Object> executeResponse(InputStream is, OutputStream os, Object... params) throws Exception {
        // The first object must be the requester's List<Integer>. The cast is unchecked, so wrong
        // element types surface only when the list is used.
        List<Integer> remoteVersions = (List<Integer>) AmiFileUtil.readObjects(is, 1).get(0);
        // Whatever getMaxSupportVersion returns is logged, sent to the requester, and used to pick
        // the payload below.
        int version = AmiCommonUtil.getMaxSupportVersion(this.versions, remoteVersions);
        LogUtil.i("交换数据信息协议所支持的版本号：" + version);
        // The chosen version goes out before any payload, because the requester reads it first to
        // decide what follows.
        AmiFileUtil.writeObjects(os, version);
        switch (version) {
        case 1:
            handlePrivateDataInfo(os);
            break;
        }
        return super.executeResponse(is, os, params);
    }

    private void handlePrivateDataInfo(OutputStream os) throws Exception {
        // A fresh PrivateDataInfo with only the encryption flag set here; any other fields keep
        // their defaults.
        PrivateDataInfo dataInfo = new PrivateDataInfo();
        dataInfo.setEncryptionspaceEnabled(PrivateSpaceUtil.isEncryptionspaceEnabled());
        String json = CommonUtil.serialize(dataInfo);
        AmiFileUtil.writeObjects(os, json);
    }

    @Override
    public void onAfterResponse(List<Object> objList) throws Exception {

    }

}
