package com.obtatec.dataghost.exchange.ui.nat;

import amigoui.app.AmigoAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.ui.nat.NatDataPickerActivity;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.component.WaitPhonesGalleryAdapter;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.share.ui.nat.NatAppShareNaviActivity;

/**
 * Old phone: shows the hotspot being made and the wait for a new phone, asks the user to accept
 * or refuse a phone that wants to connect, and opens the data picker once connected.
 */
public class NatWaitPhonesActivity extends NatBaseTransferActivity {
    private WaitPhonesGalleryAdapter mGalleryAdapter = new WaitPhonesGalleryAdapter();
    private AmigoAlertDialog mAssureDialog;

    @Override
    protected int getContentView() {
        return R.layout.nat_ex_connect_phones;
    }

    @Override
    protected int getTitleId() {
        return R.string.i_am_old_mobile;
    }

    @Override
    protected void getViews() {
        super.getViews();
        phones_gallary.setAdapter(mGalleryAdapter);
    }

    @Override
    protected void setListeners() {
        navi_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NatWaitPhonesActivity.this, NatAppShareNaviActivity.class));
            }
        });
    }

    @Override
    protected void setContent() {
        super.setContent();
        navi_message_tv.setText(R.string.new_phone_install_ami_prompt);
        navi_bt.setText(R.string.install_ami_exchange);
    }

    @Override
    protected void reFresh() {
        int statusId;
        switch (ModelManager.getHostConnectModel().getConnectStatus()) {
            case AP_CREATE_FAILED:
                statusId = R.string.ap_create_failed;
                break;
            case AP_CREATE_SUCCESS:
            case CONNECT_WAITING:
            case CONNECT_ASSURING:
            case CONNECT_FAILED:
                statusId = R.string.connect_waiting_phone;
                break;
            case CONNECTED:
                statusId = R.string.connect_success_can_send_data;
                break;
            case AP_CLOSED:
            case AP_CLEARED:
                statusId = R.string.ap_closed;
                break;
            default:
                statusId = R.string.ap_creating;
                break;
        }
        phone_status_tv.setText(statusId);
    }

    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] { ExMessage.S_AP_CREATE_BEGIN, ExMessage.S_AP_CREATE_SUCCESS,
                ExMessage.S_AP_CREATE_FAILED, ExMessage.S_CONNCECT_WAIT, ExMessage.S_CONNCECT_ASSURE,
                ExMessage.CS_CONNECT_SUCCESS, ExMessage.CS_CONNECT_FAILED, ExMessage.S_AP_CLOSED };
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        super.handleMessage(iMessage, data);
        if (iMessage == ExMessage.S_CONNCECT_ASSURE) {
            showAssureDialog((AmiUserInfo) data);
        } else if (iMessage == ExMessage.CS_CONNECT_SUCCESS) {
            startActivity(new Intent(this, NatDataPickerActivity.class));
            finish();
        } else if (iMessage == ExMessage.CS_CONNECT_FAILED) {
            // The phone gave up before the user answered; the hotspot keeps waiting for another.
            if (mAssureDialog != null) {
                mAssureDialog.dismiss();
            }
            Toast.makeText(this, R.string.connected_fail, Toast.LENGTH_SHORT).show();
        } else if (iMessage == ExMessage.S_AP_CREATE_FAILED) {
            showTransferFailAlertDialog(this, R.string.ap_create_failed);
        } else if (iMessage == ExMessage.S_AP_CLOSED) {
            showTransferFailAlertDialog(this, R.string.ap_closed);
        }
    }

    private void showAssureDialog(final AmiUserInfo userInfo) {
        mGalleryAdapter.update(userInfo);
        mGalleryAdapter.notifyDataSetChanged();
        if (mAssureDialog != null) {
            mAssureDialog.dismiss();
        }
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(userInfo.getName());
        builder.setMessage(R.string.request_connect);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HostConnectManager.getInstance().acceptClient(userInfo);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HostConnectManager.getInstance().refuseClient(userInfo,
                        AmiError.ConnectError.Host_User_Refuse);
            }
        });
        mAssureDialog = builder.show();
    }

    @Override
    public void onBackPressed() {
        destoryConnect();
        finish();
    }

    @Override
    protected void destoryConnect() {
        HostConnectManager.getInstance().stopHost();
    }

    @Override
    protected boolean isNeedWakeLock() {
        return false;
    }
}
