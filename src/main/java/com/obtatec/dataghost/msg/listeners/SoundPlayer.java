/*
 * Maps dispatched messages to sound playback. Sound 32 loops while a scan runs: it starts when a
 * scan begins, or when an activity resumes while the client-connect model still reports SCANNING.
 * It stops on scan failure, a connect request or result, client stop, or activity pause. Sound 21
 * plays once when a connection is assured, a scan fails, or data reception succeeds or fails.
 * getMessages returns the set of messages this listener asks to receive.
 */
package com.obtatec.dataghost.msg.listeners;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.model.ClientConnectModel;
import com.obtatec.dataghost.exchange.model.ClientConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.ui.message.UIMessage;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 负责发出Messge到音频播放的映射.
 */
public class SoundPlayer extends BaseListener {

    public void onMessage(IMessage iMessage, Object data) {
        LogUtil.i("接收到消息iMessage=" + iMessage + ",响铃 ");
//开始扫描时循环播放扫描提示音
        if (iMessage == ExMessage.C_SCAN_BEGIN) {
            DataGhostApp.getSoundManager().playSound(32, true);
        }
        // Pausing an activity stops the looping sound, so on resume it is restarted only if the
        // shared client-connect model still reports SCANNING.
        if (iMessage == UIMessage.C_NEW_ACTIVITY_RESUME) {
            ClientConnectModel clientConnectModel =  ModelManager.getClientConnectModel();
            if (clientConnectModel.getConnectStatus() == ClientConnectStatus.SCANNING) {
                DataGhostApp.getSoundManager().playSound(32, true);
            }
        }

        // C_SCAN_FAILED matches both this branch and the one-shot branch below. The checks run in
        // this order, so the loop is stopped first and then sound 21 plays once.
        if (iMessage == ExMessage.C_SCAN_FAILED || iMessage == ExMessage.C_CONNCECT_REQUEST
                || iMessage == ExMessage.CS_CONNECT_SUCCESS || iMessage == ExMessage.CS_CONNECT_FAILED
                || iMessage == ExMessage.C_STOP_CLIENT || iMessage == UIMessage.C_NEW_ACTIVITY_PAUSE) {
            DataGhostApp.getSoundManager().stop(32);
        }
//任务完成（成功或失败）时播放一次提示音
        if (iMessage == ExMessage.S_CONNCECT_ASSURE 
                || iMessage == ExMessage.C_SCAN_FAILED || iMessage == ExMessage.RECEIVE_DATA_SUCCESS 
                || iMessage == ExMessage.RECEIVE_DATA_FAILED) {
            DataGhostApp.getSoundManager().playSound(21, false);
        }
    }

    public IMessage[] getMessages() {
        return new IMessage[] {
                ExMessage.S_CONNCECT_ASSURE,
                ExMessage.C_SCAN_FAILED,
                ExMessage.C_STOP_CLIENT,
                ExMessage.RECOVER_DATA_SUCCESS,
                ExMessage.RECEIVE_DATA_FAILED,
                ExMessage.C_CONNCECT_REQUEST,
                ExMessage.CS_CONNECT_SUCCESS,
                ExMessage.CS_CONNECT_FAILED,
                ExMessage.C_SCAN_BEGIN,
                UIMessage.C_NEW_ACTIVITY_PAUSE,
                UIMessage.C_NEW_ACTIVITY_RESUME,
                ExMessage.RECEIVE_DATA_SUCCESS
                };
    }
}
