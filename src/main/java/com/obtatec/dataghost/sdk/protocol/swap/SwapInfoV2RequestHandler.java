/*
 * Client side of the V2 user-info exchange. It builds the local AmiUserInfoV2 for the Client role,
 * writes it as one serialized object, and reads one object back as the peer's AmiUserInfoV2. The
 * peer's info goes to the client connect listener. The before-write hook must fill InfoManager
 * because the write step only fetches the prepared info.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfoV2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SwapInfoV2RequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_INFO;
    }

    // *********客户端发送本地端本身的用户信息给服务端，并收取服务端的端本身的用户信息*********//
    @Override
    public void onBeforeRequestWrite() throws Exception {
        // Uses the V2 initializer; the V1 initLocalUserInfo would leave getLocalUserInfoV2 without
        // fresh data.
        InfoManager.getInstance().initLocalUserInfoV2(AmiEnv.AmiRole.Client);
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... params) throws Exception {
        AmiUserInfoV2 localUserInfo = InfoManager.getInstance().getLocalUserInfoV2();
        return AmiFileUtil.writeObjects(os, localUserInfo);
    }

    @Override
    public List<Object> executeRequestRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public void onAfterRequestRead(List<Object> objList) throws Exception {
        // The reply must be a serialized AmiUserInfoV2 object; a V1 AmiUserInfo or a JSON string
        // fails this cast.
        AmiUserInfoV2 remoteUserInfoV2 = (AmiUserInfoV2) objList.get(0);
        AmiListenerRegister.getInstance().getClientConnectListener().onRemoteUserDetected(remoteUserInfoV2);
    }
}
