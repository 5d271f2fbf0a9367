/*
 * Host side of the V2 user-info exchange. It reads the client's AmiUserInfoV2 and logs its
 * capacity. It then reports the user to the host connect listener, first as detected and then as a
 * confirmed connection. Finally it builds the Host-role V2 info and writes it back as one object.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfoV2;
import com.obtatec.dataghost.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SwapInfoV2ResponseHandler extends CommonResponseHandler {
    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_SWAP_INFO;
    }

    // *********客户端发送本地端本身的用户信息给服务端，并收取服务端的端本身的用户信息*********//
    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public void onAfterResponseRead(List<Object> objList) throws Exception {
        AmiUserInfoV2 remoteUserInfoV2 = (AmiUserInfoV2) objList.get(0);
        // getCapacity is called on the received object, so a null reply fails here before any
        // listener is told.
        LogUtil.i("Capacity=" + remoteUserInfoV2.getCapacity());
        AmiListenerRegister.getInstance().getHostConnectListener().onRemoteUserDetected(remoteUserInfoV2);
        // Confirmation comes only after detection, so listeners always see the remote user first.
        AmiListenerRegister.getInstance().getHostConnectListener().onConnectAssure(remoteUserInfoV2);
    }

    @Override
    public void onBeforeResponseWrite() throws Exception {
        // executeResponseWrite only reads InfoManager's V2 info, so it must be built for the Host
        // role here first.
        InfoManager.getInstance().initLocalUserInfoV2(AmiEnv.AmiRole.Host);
    }

    @Override
    public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
        AmiUserInfoV2 localUserInfoV2 = InfoManager.getInstance().getLocalUserInfoV2();
        return AmiFileUtil.writeObjects(os, localUserInfoV2);
    }
}
