/*
 * Screen that starts Wi-Fi sharing and shows whether the device's access point is up. Before the
 * layout is set, it closes the access point, turns mobile data off, starts a WIFI share and starts
 * a thread that posts WIFI_AP_STATE_CHANGED five times. Each such message, and each refresh, reads
 * the access point state into the status text and icon. A web view's page gets a role-based title
 * once it loads, and the share is destroyed with the activity.
 */
package com.obtatec.dataghost.share.ui.nat;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.sdk.util.AmiApUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.share.managers.ShareManager;
import com.obtatec.dataghost.share.managers.ShareType;
import com.obtatec.dataghost.share.ui.ShareMessage;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.util.LogUtil;

public class NatAppLocalShareActivity extends NatBaseActivity {
	private WifiManager wifiManager;
	private AmigoTextView statusTv;
	private WebView webview;
	private ImageView apStatusIv;
	private ShareManager shareManager;

	@Override
	protected void beforeSetContentView() {
		super.beforeSetContentView();
		shareManager = ShareManager.getInstance();
		AmiApUtil.closeAP();
		AmiWifiUtil.setMobileDataStatus(false);
		shareManager.startShare(ShareType.WIFI);
		startListenerApState();
		// wifiManager is assigned last, but updateStatus first reads it when the first message
		// arrives 5 seconds after the thread starts, or on a refresh.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		StaticCreator.getStaticImpl().submitEvent("zeroTrafficPage");
	}

	private void startListenerApState() {
		// 定时发送AP状态变化消息以刷新界面
		new SessionThread(new Runnable() {

			@Override
			public void run() {
				// Five rounds of 5000 ms send messages at about 5, 10, 15, 20 and 25 seconds, then
				// the thread ends; later updates need reFresh or another dispatch of the message.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						LogUtil.e(e);
					}
					ExDispatcher.dispatchMessage(ShareMessage.WIFI_AP_STATE_CHANGED);
				}
			}
		}).start();
	}

	@Override
	protected void getViews() {
		statusTv = findViewById(R.id.ap_status_tv);
		webview = findViewById(R.id.webview);
		// JavaScript must be on for the javascript: call in setRoleInfo to run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webview.setBackgroundColor(Color.TRANSPARENT);
		apStatusIv = findViewById(R.id.ap_icon);
		// The role text is pushed only after the page finishes loading, so the page's setTitle
		// function exists when the call runs.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				setRoleInfo();
			}
		});
		webview.loadUrl(this.getResources().getString(R.string.appsharehtml_path));

	}

	protected void setRoleInfo() {
		String webTitle;
		// The NewPhone role selects the two_step_on_old_phone text and OldPhone selects the
		// two_step_on_new_phone text; any other role gets the another_phone text.
		switch (DataGhostEnv.getDataGhostRole()) {
		case NewPhone:
			webTitle = getString(R.string.two_step_on_old_phone);
			break;
		case OldPhone:
			webTitle = getString(R.string.two_step_on_new_phone);
			break;
		default:
			webTitle = getString(R.string.two_step_on_another_phone);
			break;
		}
		webview.loadUrl("javascript:setTitle('" + webTitle + "')");
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected int getTitleId() {
		int titleId;
		switch (DataGhostEnv.getDataGhostRole()) {
		case NewPhone:
			titleId = R.string.app_share_title_old_phone;
			break;
		case OldPhone:
			titleId = R.string.app_share_title_new_phone;
			break;
		default:
			titleId = R.string.app_share_title_another_phone;
			break;
		}
		return titleId;
	}

	@Override
	protected int getContentView() {
		return R.layout.nat_activity_share_local;
	}

	@Override
	protected void handleMessage(IMessage message, Object data) {
		// Only this message is handled, matching the single entry returned by getIMessages.
		if (message == ShareMessage.WIFI_AP_STATE_CHANGED) {
			updateStatus();
		}
	}

	private void updateStatus() {
		int apState = wifiManager.getWifiApState();
		// Any state other than WIFI_AP_STATE_ENABLED shows the starting text and the off icon.
		if (WifiManager.WIFI_AP_STATE_ENABLED == apState) {
			statusTv.setText(getString(R.string.start_ap_success));
			apStatusIv.setImageResource(R.drawable.wifi_ap_icon);
		} else {
			statusTv.setText(getString(R.string.starting_ap));
			apStatusIv.setImageResource(R.drawable.wifi_ap_icon_off);
		}
	}

	@Override
	protected void reFresh() {
		updateStatus();
	}

	@Override
	protected IMessage[] getIMessages() {
		return new IMessage[] { ShareMessage.WIFI_AP_STATE_CHANGED };
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the share started in beforeSetContentView.
		shareManager.destroy();
	}
}
