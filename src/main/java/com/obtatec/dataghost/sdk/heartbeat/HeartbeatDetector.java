package com.obtatec.dataghost.sdk.heartbeat;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接期间定时向对端发心跳（REQUEST_HEARTBEAT）；心跳最终失败时由 HeartBeatRequestHandler 通知
 * IHeartbeatDetectListener。
 */
public class HeartbeatDetector {

    private static final long HEARTBEAT_INTERVAL = 5000;
    private static Timer timer = null;

    /**
     * (Re)starts the beat. Each beat goes to the remote user this side's connect model holds then.
     */
    public static synchronized void start() {
        stop();
        timer = new Timer("heartbeat", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ProtocolExecutor.heartbeatDetect(AmiEnv.getAmiRole() == AmiEnv.AmiRole.Host
                        ? ModelManager.getHostConnectModel().getRemoteUserInfo()
                        : ModelManager.getClientConnectModel().getRemoteUserInfo());
            }
        }, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
    }

    public static synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
