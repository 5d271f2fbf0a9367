/*
 * The new phone's search screen maps the ClientConnectModel status in reFresh to one status text,
 * and shows the search-again button only after a failed scan or connect. Each C_SCAN_SUCCESS
 * refreshes the host list and may open a pick dialog. Tapping a row closes the dialog and passes
 * that host to ClientConnectManager.connectToHost. CS_CONNECT_SUCCESS then fills the gallery with
 * the remote user. Resume and pause are sent out as UI messages. Back stops the client before
 * finishing, with no confirmation.
 */
package com.obtatec.dataghost.exchange.ui.nat;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.model.ClientConnectModel;
import com.obtatec.dataghost.exchange.model.ClientConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.component.WaitPhonesGalleryAdapter;
import com.obtatec.dataghost.exchange.ui.component.nat.NatFindPhonesListAdapter;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.share.ui.nat.NatAppShareNaviActivity;
import com.obtatec.dataghost.ui.message.UIMessage;

/**
 * New phone: scans for old phones, lists the ones found, joins the one the user taps and then
 * waits until the old phone sends (RECEIVE_DATA_ACTIVITY_START opens the receive screen).
 */
public class NatFindPhonesActivity extends NatBaseTransferActivity {
    /**
     * Lives as long as the activity, so each scan result refreshes the rows even while the dialog
     * that shows them is open.
     */
    private NatFindPhonesListAdapter mListAdapter = new NatFindPhonesListAdapter();
    private WaitPhonesGalleryAdapter mGalleryAdapter = new WaitPhonesGalleryAdapter();
    /**
     * Null until the first scan result opens a dialog, and kept so that only one pick dialog is
     * shown at a time.
     */
    private AmigoAlertDialog mPhonesDialog;

    @Override
    protected int getContentView() {
        return R.layout.nat_ex_connect_phones;
    }

    @Override
    protected int getTitleId() {
        return R.string.i_am_new_mobile;
    }

    @Override
    protected void getViews() {
        super.getViews();
        // phones_gallary is found by super.getViews, so that call has to come first.
        phones_gallary.setAdapter(mGalleryAdapter);
    }

    @Override
    protected void setListeners() {
        navi_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NatFindPhonesActivity.this, NatAppShareNaviActivity.class));
            }
        });
        continueTransBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new scan; the button is only visible after SCAN_FAILED or
                // CONNECT_FAILED.
                ClientConnectManager.getInstance().startScan();
            }
        });
    }

    @Override
    protected void setContent() {
        super.setContent();
        navi_message_tv.setText(R.string.old_phone_install_ami_prompt);
        navi_bt.setText(R.string.install_ami_exchange);
        continueTransBt.setText(R.string.search_again);
    }

    @Override
    protected void reFresh() {
        ClientConnectModel model = ModelManager.getClientConnectModel();
        int statusId;
        boolean canRescan = false;
        // NIL and SCANNING have no case of their own and fall to the default "finding" text.
        switch (model.getConnectStatus()) {
            case SCAN_FAILED:
                statusId = R.string.scan_complete;
                canRescan = true;
                break;
            case CONNECT_REQUESTING:
                statusId = R.string.wait_for_old_moble_connect;
                break;
            case CONNECTED:
                statusId = R.string.connected_wait_for_receive_data;
                break;
            case CONNECT_FAILED:
                // A failed connect shows its reason, for example Host_User_Refuse gives
                // old_phone_refused.
                statusId = getConnectErrorId(model.getConnectError());
                canRescan = true;
                break;
            default:
                statusId = R.string.is_finding_old_mobile;
                break;
        }
        phone_status_tv.setText(statusId);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        continueTransBt.setVisibility(canRescan ? View.VISIBLE : View.GONE);
    }

    /**
     * Only three errors get their own text; any other error, including null, falls through to
     * connected_fail.
     */
    private int getConnectErrorId(AmiError.ConnectError connectError) {
        if (connectError == AmiError.ConnectError.Host_User_Refuse) {
            return R.string.old_phone_refused;
        } else if (connectError == AmiError.ConnectError.Host_AP_Ocuppied) {
            return R.string.old_phone_ocuppied;
        } else if (connectError == AmiError.ConnectError.Either_User_Cancel) {
            return R.string.opposite_cancel_exchange;
        }
        return R.string.connected_fail;
    }

    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] { ExMessage.C_SCAN_BEGIN, ExMessage.C_SCAN_SUCCESS, ExMessage.C_SCAN_FAILED,
                ExMessage.C_SCAN_SETTING, ExMessage.C_CONNCECT_REQUEST, ExMessage.CS_CONNECT_SUCCESS,
                ExMessage.CS_CONNECT_FAILED, ExMessage.RECEIVE_DATA_ACTIVITY_START,
                ExMessage.PRIVATE_VERIFICAT_BEGIN };
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        // The base handler runs first, and only three messages need extra work here.
        super.handleMessage(iMessage, data);
        if (iMessage == ExMessage.C_SCAN_SUCCESS) {
            showFoundPhones();
        } else if (iMessage == ExMessage.C_SCAN_SETTING) {
            showLocationSettingDialog();
        } else if (iMessage == ExMessage.CS_CONNECT_SUCCESS) {
            mGalleryAdapter.update(ModelManager.getClientConnectModel().getRemoteUserInfo());
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the phones of the latest scan while still scanning; tapping one joins it.
     */
    private void showFoundPhones() {
        // The rows are refreshed on every scan result, even when the checks below stop a new
        // dialog.
        mListAdapter.updateScanning();
        mListAdapter.notifyDataSetChanged();
        // A dialog opens only if hosts were found, the model is still SCANNING (not yet requesting
        // or connected), and no dialog is already showing.
        if (mListAdapter.getCount() == 0
                || ModelManager.getClientConnectModel().getConnectStatus() != ClientConnectStatus.SCANNING
                || (mPhonesDialog != null && mPhonesDialog.isShowing())) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.nat_ex_find_phones_list_alertdialog, null);
        AmigoListView listView = view.findViewById(R.id.find_phone_lv);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissing first makes isShowing false, so a later scan result is not blocked by
                // a stale dialog.
                mPhonesDialog.dismiss();
                // The tapped position indexes the same adapter the dialog lists.
                ClientConnectManager.getInstance().connectToHost(mListAdapter.getHostInfo(position));
            }
        });
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.select_old_phone);
        builder.setView(view);
        // show() returns the dialog, which is kept for the isShowing check and for dismissing on a
        // tap.
        mPhonesDialog = builder.show();
    }

    private void showLocationSettingDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.location_prompt);
        builder.setPositiveButton(R.string.setting_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings in reply to C_SCAN_SETTING.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // A null listener just closes the dialog and leaves scanning as it is.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends this screen's resume through ExDispatcher; onPause sends the matching pause.
        ExDispatcher.dispatchMessage(UIMessage.C_NEW_ACTIVITY_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExDispatcher.dispatchMessage(UIMessage.C_NEW_ACTIVITY_PAUSE);
    }

    @Override
    protected void beforejumpToReceiveDataActivity() {
        // The receive screen replaces this one, so Back from it does not come here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the send and receive screens, Back here never asks for confirmation; it stops the
        // client right away.
        destoryConnect();
        finish();
    }

    @Override
    protected void destoryConnect() {
        ClientConnectManager.getInstance().stopClient();
    }

    @Override
    protected boolean isNeedWakeLock() {
        // No wake lock while searching; the two transfer screens return true here.
        return false;
    }
}
