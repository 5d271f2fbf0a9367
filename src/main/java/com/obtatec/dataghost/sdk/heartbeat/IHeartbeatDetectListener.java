package com.obtatec.dataghost.sdk.heartbeat;

import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

/**
 * 心跳检测回调：心跳请求最终失败时调用，表示与对端的连接已丢失
 */
public interface IHeartbeatDetectListener {
    void onHeartbeatDetectFailed(AmiUserInfo remoteUserInfo);
}
