/*
 * Entry screen for sharing the app, with local and network prompts, a role-based title and themed
 * colors. Tapping the local share button opens NatAppLocalShareActivity at once when the global
 * preference allow_open_ap_share is true; otherwise a dialog asks for permission first. Confirming
 * the dialog always opens that screen. If the remember box is ticked, confirming also stores true
 * in the preference, so later taps skip the dialog.
 */
package com.obtatec.dataghost.share.ui.nat;

import amigoui.app.AmigoAlertDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.statics.StaticCreator;

public class NatAppShareNaviActivity extends NatBaseActivity {
	private AmigoButton share_local_bt;

	@Override
	protected int getContentView() {
		return R.layout.nat_activity_share_navi;
	}

	@Override
	protected void getViews() {
		share_local_bt = findViewById(R.id.share_local_bt);

	}

	@Override
	protected void setContent() {
		super.setContent();
		// The two prompt strings are parsed with Html.fromHtml, so any markup in them shows as
		// styling rather than as literal tags.
		StaticCreator.getStaticImpl().submitEvent("installPage");
		((TextView) findViewById(R.id.local_prompt2_tv)).setText(Html.fromHtml(getResources().getString(R.string.share_local_prompt2)));

		((TextView) findViewById(R.id.net_prompt3_tv)).setText(Html.fromHtml(getResources().getString(R.string.share_net_prompt3)));
	}

	@Override
	public void addChameleonColor() {
		// The first prompt of each section takes the primary content color and the other prompts
		// take the secondary one, while the share_navi_sv view takes the background color.
		findViewById(R.id.share_navi_sv).setBackgroundColor(ChameleonColorManager.getBackgroudColor_B1());
		((AmigoTextView) findViewById(R.id.local_prompt1_tv)).setTextColor(ChameleonColorManager
				.getContentColorPrimaryOnBackgroud_C1());
		((AmigoTextView) findViewById(R.id.local_prompt2_tv)).setTextColor(ChameleonColorManager
				.getContentColorSecondaryOnBackgroud_C2());
		((AmigoTextView) findViewById(R.id.net_prompt1_tv)).setTextColor(ChameleonColorManager
				.getContentColorPrimaryOnBackgroud_C1());
		((AmigoTextView) findViewById(R.id.net_prompt2_tv)).setTextColor(ChameleonColorManager
				.getContentColorSecondaryOnBackgroud_C2());
		((AmigoTextView) findViewById(R.id.net_prompt3_tv)).setTextColor(ChameleonColorManager
				.getContentColorSecondaryOnBackgroud_C2());
	}

	@Override
	protected void setListeners() {
		share_local_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// The preference defaults to false, so every tap shows the dialog until it is
				// confirmed with the box ticked.
				if (DataGhostApp.getGlobalSp().getBoolean("allow_open_ap_share", false)) {
					startActivity(new Intent(NatAppShareNaviActivity.this, NatAppLocalShareActivity.class));
				} else {
					showAllowAccessApDialog();
				}
			}
		});

	}

	private void showAllowAccessApDialog() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 6); 
		builder.setTitle(R.string.prompt);
		// Not cancelable, so the back key doesn't dismiss it and the user must pick a button.
		builder.setCancelable(false); 
		View view = LayoutInflater.from(this).inflate(R.layout.nat_dialog_content_layout, null);
		((AmigoTextView) view.findViewById(R.id.msg_tv)).setText(R.string.allow_open_ap_msg);
		final AmigoCheckBox rember_cb = view.findViewById(R.id.rember_cb);
		builder.setView(view);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a ticked box saves the choice, and commit writes it synchronously before
				// the next screen starts. With the box unticked, this tap still proceeds but the
				// next one asks again.
				if (rember_cb.isChecked()) {
					DataGhostApp.getGlobalSp().edit().putBoolean("allow_open_ap_share", true).commit();
				}
				dialog.cancel();
				startActivity(new Intent(NatAppShareNaviActivity.this, NatAppLocalShareActivity.class));
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel just closes the dialog; nothing is stored and no screen opens.
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	protected void handleMessage(IMessage message, Object data) {

	}

	@Override
	public int getTitleId() {
		int titleId;
		// Same role-to-title mapping as NatAppLocalShareActivity.getTitleId: NewPhone gets the
		// old_phone title and OldPhone gets the new_phone title.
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
}
