/*
 * Tracks the access point's state in a singleton and reports it after a delay. update posts one
 * message to a Handler created on first use. When that message fires, a DISABLED state tells the
 * host listener the access point closed, and an ENABLED state starts the protocol server as host
 * and reports success. isWaiting stays true from update until one of those two states is handled.
 */
package com.obtatec.dataghost.sdk.mgr;

import android.os.Handler;
import android.os.Message;

import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiHostConnectListener;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.protocol.AmiProtocolServer;
import com.obtatec.dataghost.util.LogUtil;

public class ApStateManager {

	private static ApStateManager apStateManager = new ApStateManager();
	private ApState apState;
	private Handler handler = null;
	private boolean isWaiting = false;
	private boolean apQuited = false;

	public static ApStateManager getInstance() {
		return apStateManager;
	}

	private void createHandler() {
		if (handler == null) {
			// A Handler created with no arguments binds to the Looper of the thread that first
			// calls update. That thread must have a Looper, and handleMessage runs on it.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					IAmiHostConnectListener listener = AmiListenerRegister.getInstance().getHostConnectListener();
					// Any other state (NULL, INIT, ENABLING or unset) leaves isWaiting true and
					// notifies no one.
					if (ApStateManager.getInstance().getApState() == ApState.DISABLED) {
						isWaiting = false;
						LogUtil.e("热点断开");
						if (listener != null) {
							listener.onApClosed();
						}
					} else if (ApStateManager.getInstance().getApState() == ApState.ENABLED) {
						isWaiting = false;
						AmiProtocolServer.launchServer(AmiEnv.AmiRole.Host);
						if (listener != null) {
							listener.onAPCreatedSuccess();
						}
					}
				}
			};
		}
	}

	public ApState getApState() {
		return apState;
	}

	public void setApState(ApState apState) {
		this.apState = apState;
	}

	// 延迟后按热点状态通知监听者
	public void update(long delayTimes) {
		createHandler();
		// Removing pending message 100 first makes repeated calls restart the delay. For example,
		// update(3000) followed soon after by update(1000) gives a single check, 1000 after the
		// second call.
		handler.removeMessages(100);
		handler.sendEmptyMessageDelayed(100, delayTimes);
		isWaiting = true;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}

	public boolean isApQuited() {
		return apQuited;
	}

	public void setApQuited(boolean apQuited) {
		this.apQuited = apQuited;
	}

	public enum ApState {
		NULL, INIT, ENABLED, DISABLED, ENABLING
	}
}
