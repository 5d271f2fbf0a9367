/*
 * Host side of the user-info exchange, mirroring SwapInfoRequestHandler. It reads the client's
 * AmiUserInfo and reports it to the host connect listener, first as detected and then as a
 * confirmed connection. It then builds the Host-role info and writes it back. The reply depends on
 * the InfoManager state that onBeforeResponseWrite sets up and executeResponseWrite reads.
 */
package com.obtatec.dataghost.sdk.protocol.swap;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

//交换信息响应
public class SwapInfoResponseHandler extends CommonResponseHandler {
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
        AmiUserInfo remoteUserInfo = (AmiUserInfo) objList.get(0);
        // Detection is reported before confirmation, so listeners see the remote user before
        // onConnectAssure.
        AmiListenerRegister.getInstance().getHostConnectListener().onRemoteUserDetected(remoteUserInfo);
        AmiListenerRegister.getInstance().getHostConnectListener().onConnectAssure(remoteUserInfo);
    }

    @Override
    public void onBeforeResponseWrite() throws Exception {
        // executeResponseWrite only reads what InfoManager holds, so the Host-role info must be
        // built here first.
        InfoManager.getInstance().initLocalUserInfo(AmiEnv.AmiRole.Host);
    }

    @Override
    public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
        AmiUserInfo localUserInfo = InfoManager.getInstance().getLocalUserInfo();
        return AmiFileUtil.writeObjects(os, localUserInfo);
    }
}
