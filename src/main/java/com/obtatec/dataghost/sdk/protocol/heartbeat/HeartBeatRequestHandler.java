/*
 * Heartbeat request that leaves the exchange itself to CommonRequestHandler and overrides only
 * failure: any exception is logged and reported to the heartbeat listener with this request's
 * remote user info.
 */
package com.obtatec.dataghost.sdk.protocol.heartbeat;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 心跳请求：交换一次默认的 trace 对象；最终失败即认为对端已丢失
 */
public class HeartBeatRequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_HEARTBEAT;
    }

    @Override
    public void onException(Exception e) {
        LogUtil.e("心跳检测失败：" + e);
        AmiListenerRegister.getInstance().getHeartbeatDetectListener().onHeartbeatDetectFailed(getRemoteUserInfo());
    }
}
