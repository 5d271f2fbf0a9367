/*
 * Handles an incoming connection-status message. It reads one object, treats it as a ConnectError
 * where null means success, and passes the outcome to the host or client connect listener, chosen
 * by the current AmiRole.
 */
package com.obtatec.dataghost.sdk.protocol.connect;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.util.List;

/**
 * 连接状态变化服务端处理
 */
public class ConnectChangeResponseHandler extends CommonResponseHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_CONNECT_CHANGE;
    }

    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        // Reads exactly one object, the error or null, which onAfterResponseRead takes from index
        // 0.
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public void onAfterResponseRead(List<Object> readList) throws Exception {
        // 该值null时，表示连接成功，其他时失败
        AmiError.ConnectError error = (AmiError.ConnectError) readList.get(0);

        // If the role is neither Host nor Client, the result is dropped and no listener is told.
        if (AmiEnv.getAmiRole() == AmiEnv.AmiRole.Host) {
            if (error == null) {
                AmiListenerRegister.getInstance().getHostConnectListener().onUserConnectSuccess();
            } else {
                AmiListenerRegister.getInstance().getHostConnectListener().onUserConnectFailed(error);
            }
        } else if (AmiEnv.getAmiRole() == AmiEnv.AmiRole.Client) {
            if (error == null) {
                AmiListenerRegister.getInstance().getClientConnectListener().onUserConnectSuccess();
            } else {
                AmiListenerRegister.getInstance().getClientConnectListener().onUserConnectFailed(error);
            }
        }

    }

}
