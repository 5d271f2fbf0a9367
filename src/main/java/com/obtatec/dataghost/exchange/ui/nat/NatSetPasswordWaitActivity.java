package com.obtatec.dataghost.exchange.ui.nat;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyType;
import com.obtatec.dataghost.util.LogUtil;

/**
 * Old phone: asks the new phone to verify the private-space password and waits for the answer
 * (PRIVATE_VERIFICAT_END with a Boolean). RESULT_OK on success lets the caller start the send;
 * a refusal only ends the wait.
 */
public class NatSetPasswordWaitActivity extends NatBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.nat_set_password_wait;
    }

    @Override
    protected int getTitleId() {
        return R.string.verify_password;
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void processAfterCreate() {
        super.processAfterCreate();
        new SessionThread() {
            @Override
            public void run() {
                LogUtil.i("请求新手机验证隐私空间密码");
                ProtocolExecutor.notify(ModelManager.getHostConnectModel().getRemoteUserInfo(),
                        NotifyType.Receive_Verification);
            }
        }.start();
    }

    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] { ExMessage.PRIVATE_VERIFICAT_END };
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        if (iMessage == ExMessage.PRIVATE_VERIFICAT_END) {
            if ((Boolean) data) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
