/*
 * Base screen that reacts to two exchange messages. PRIVATE_VERIFICAT_BEGIN starts an outside
 * password screen under request code 1000. When that screen returns, onActivityResult sends its
 * pass or fail to the remote user on a SessionThread. RECEIVE_DATA_ACTIVITY_START, or the receive
 * model's pending start flag found in onResume, leads to handleReceiveStart. That method either
 * refreshes the current receive screen or moves to it, with subclasses hooking in through
 * beforejumpToReceiveDataActivity and refreshData.
 */
package com.obtatec.dataghost.exchange.ui.nat;

import android.content.Intent;

import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyType;
import com.obtatec.dataghost.util.LogUtil;

public abstract class NatBaseReceiveActivity extends NatBaseActivity {

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        if (iMessage == ExMessage.PRIVATE_VERIFICAT_BEGIN) {
            LogUtil.i("启动密码验证页面");
            Intent intent = new Intent("com.obtatec.encryptspace.encryption");
            startActivityForResult(intent, 1000);
        } else if (iMessage == ExMessage.RECEIVE_DATA_ACTIVITY_START) {
            LogUtil.i("收到启动receive页面的消息，iMessage=" + iMessage);
            handleReceiveStart();
        }

    }

    /**
     * Clears the pending flag before acting, so a later onResume does not handle the same start
     * twice. If the current screen is already NatReceiveDataActivity, it only refreshes; any other
     * subclass runs its pre-jump hook and then moves there.
     */
    private void handleReceiveStart() {
        ModelManager.getReceiveModel().setNeedStartReceive(false);
        if (this instanceof NatReceiveDataActivity) {
            refreshData();
        } else {
            beforejumpToReceiveDataActivity();
            jumpToReceiveDataActivity();
        }
    }

    protected void beforejumpToReceiveDataActivity() {
    }

    private void jumpToReceiveDataActivity() {
        try {
            Intent intent = new Intent(this, NatReceiveDataActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP drops the screens above an existing NatReceiveDataActivity
            // in the task, rather than stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    protected void refreshData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ModelManager.getReceiveModel().isNeedStartReceive()) {
            handleReceiveStart();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts as a pass; a cancel or any other result is sent as a failed
        // verification.
        if (requestCode == 1000) {
            boolean isSuccess = false;
            if (resultCode == RESULT_OK) {
                isSuccess = true;
            }
            final boolean isVerificationSuccess = isSuccess;
            // The notify call runs on the started SessionThread rather than inside the result
            // callback itself.
            SessionThread mSessionThread = new SessionThread() {
                @Override
                public void run() {
                    ProtocolExecutor.notify(ModelManager.getClientConnectModel().getRemoteUserInfo(),
                            NotifyType.Send_Verification_Result, isVerificationSuccess);
                }
            };
            mSessionThread.start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
