/*
 * The old phone's send screen reads SendModel and the host connection state in reFresh after each
 * message it listens for. It checks success first, then a failure of either the send or the
 * connection, then data progress, and otherwise shows the packaging text. The failure text comes
 * from the connect error and the transport error. The stop button goes through Back, which asks
 * first unless the send succeeded, and abandoning stops the host.
 */
package com.obtatec.dataghost.exchange.ui.nat;


import android.view.View;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.ui.component.nat.NatDataPickerAdapter;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.SendModel;
import com.obtatec.dataghost.exchange.model.SendStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.component.WaitPhonesGalleryAdapter;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.env.AmiError;

/**
 * Old phone: the progress of the send (percent, type being sent, expected time), its success or
 * failure, and stopping it.
 */
public class NatSendDataActivity extends NatBaseTransferActivity {
    /**
     * Filled once in setContent with the host model's remote user.
     */
    private WaitPhonesGalleryAdapter mGalleryAdapter = new WaitPhonesGalleryAdapter();

    @Override
    protected int getContentView() {
        // Reuses the search screen's layout, so the inherited views it expects are present.
        return R.layout.nat_ex_connect_phones;
    }

    @Override
    protected int getTitleId() {
        return R.string.old_phone_i_want_send;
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
                onBackPressed();
            }
        });
    }

    @Override
    protected void setContent() {
        super.setContent();
        mGalleryAdapter.update(ModelManager.getHostConnectModel().getRemoteUserInfo());
        mGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    /**
     * Everything shown comes from the send and host models; NatBaseActivity calls this after each
     * message of getIMessages().
     */
    @Override
    protected void reFresh() {
        SendModel sendModel = ModelManager.getSendModel();
        SendStatus sendStatus = sendModel.getSendStatus();
        // Success is checked before failure, so a connection failure after the send has ended
        // still shows success.
        if (sendStatus == SendStatus.SEND_SUCCESS) {
            // Forces the bar to 100 rather than reading the model's percent.
            setTransferProgressTv(getString(R.string.data_send_success), 100);
            navi_message_tv.setText(R.string.send_data_completed);
            navi_bt.setText(R.string.ex_completed);
        } else if (sendStatus == SendStatus.SEND_FAILED || ModelManager.getHostConnectModel()
                .getConnectStatus() == HostConnectStatus.CONNECT_FAILED) {
            showTransferFailAlertDialog(this, getFailedMessageId());
        } else if (sendStatus == SendStatus.SENDING_DATA) {
            // While no current type is set, the name part is empty.
            String typeName = sendModel.getCurrentDataType() == null ? ""
                    : getString(NatDataPickerAdapter.getDataTypeNameId(sendModel.getCurrentDataType()));
            setTransferProgressTv(getString(R.string.sending_data) + typeName + " ",
                    sendModel.getTotalCompletedPercent());
            setSendCompletedExpectedTime(sendModel.getCompletedExpectedTimeMinute());
            navi_bt.setText(R.string.stop_send);
        } else {
            // Covers a fresh model whose status is still null, as well as SEND_PREPARE and
            // SENDING_INFO.
            phone_status_tv.setText(R.string.packaging_data);
            navi_message_tv.setText("");
            navi_bt.setText(R.string.stop_send);
        }
    }

    private int getFailedMessageId() {
        AmiError.TransportError error = ModelManager.getSendModel().getTransportError();
        // A cancel by either side comes first. Otherwise Send_Connect_Error gives
        // transfer_disconnected, receiver-side errors give opposite_stop_receive_data, and
        // anything else, including null, gives send_failed.
        if (ModelManager.getHostConnectModel().getConnectError() == AmiError.ConnectError.Either_User_Cancel) {
            return R.string.opposite_cancel_exchange;
        } else if (error == AmiError.TransportError.Send_Connect_Error) {
            return R.string.transfer_disconnected;
        } else if (AmiError.TransportError.isReceiveError(error)) {
            return R.string.opposite_stop_receive_data;
        }
        return R.string.send_failed;
    }

    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] { ExMessage.SEND_PREPARE, ExMessage.SEND_INFO_BEGIN, ExMessage.SEND_INFO_SUCCESS,
                ExMessage.SEND_INFO_FAILED, ExMessage.SEND_DATA_BEGIN, ExMessage.SEND_DATA_PROCESS_UPDATE,
                ExMessage.SEND_DATA_SUCCESS, ExMessage.SEND_DATA_FAILED, ExMessage.CS_CONNECT_FAILED };
    }

    /**
     * After the send, Back leaves to the entrance; while it runs, the user is asked first.
     */
    @Override
    public void onBackPressed() {
        // Only SEND_SUCCESS skips the question; after SEND_FAILED Back still goes through
        // confirmAbandon.
        if (ModelManager.getSendModel().getSendStatus() == SendStatus.SEND_SUCCESS) {
            handleAbandonedUI();
            return;
        }
        confirmAbandon(R.string.ex_cancel_send_alert);
    }

    @Override
    protected void destoryConnect() {
        // Abandoning this screen stops the hotspot host side.
        HostConnectManager.getInstance().stopHost();
    }

    @Override
    protected boolean isNeedWakeLock() {
        // Keeps the wake lock taken in onResume for the length of the send.
        return true;
    }
}
