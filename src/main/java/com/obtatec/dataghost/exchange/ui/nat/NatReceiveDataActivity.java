/*
 * The new phone's receive screen is driven by model state: each message it listens for leads to
 * reFresh. reFresh checks for failure first, then data progress, then success, where showRecover
 * shows either the restore under way or its end. The restore waits on the SMS prompt: at
 * RECOVER_PROMPT a dialog is shown once, and both of its buttons end in startRecover on a
 * SessionThread. Two flags hold what the models do not, isRecoverCompleted and isSmsPromptShown,
 * and refreshData clears both for a new receive. Back asks before leaving until the restore has
 * finished.
 */
package com.obtatec.dataghost.exchange.ui.nat;

import amigoui.app.AmigoAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.ui.component.nat.NatDataPickerAdapter;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.mgr.RecoverManager;
import com.obtatec.dataghost.exchange.model.ClientConnectModel;
import com.obtatec.dataghost.exchange.model.ClientConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveModel;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.exchange.model.RecoverStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.ui.component.WaitPhonesGalleryAdapter;
import com.obtatec.dataghost.exchange.ui.component.nat.NatReceiveDetailsAdapter;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.env.AmiError;

/**
 * New phone: the progress of the receive (percent, type being received, expected time), then the
 * restore and its end, the per-type details, a failure, and stopping.
 */
public class NatReceiveDataActivity extends NatBaseTransferActivity {
    /**
     * Links the default-SMS request started in showSmsPromptDialog to its result in
     * onActivityResult.
     */
    private static final int SMS_DEFAULT_REQUEST_CODE = 1004;
    private WaitPhonesGalleryAdapter mGalleryAdapter = new WaitPhonesGalleryAdapter();
    private ListView mDetailsLv;
    private NatReceiveDetailsAdapter mDetailsAdapter;
    /**
     * Set only by RECOVER_DATA_SUCCESS and cleared only in refreshData. It chooses the finished
     * branch of showRecover and lets Back leave without asking.
     */
    private boolean isRecoverCompleted = false;
    /**
     * Stops the prompt from reopening on every reFresh while the restore status stays
     * RECOVER_PROMPT.
     */
    private boolean isSmsPromptShown = false;

    @Override
    protected int getContentView() {
        return R.layout.nat_ex_receive_details;
    }

    @Override
    protected int getTitleId() {
        return R.string.new_phone_i_want_receive;
    }

    @Override
    protected void getViews() {
        super.getViews();
        phones_gallary.setAdapter(mGalleryAdapter);
        // The details list stays hidden until showDetails makes it visible and gives it an
        // adapter.
        mDetailsLv = findViewById(R.id.receive_details_lv);
    }

    @Override
    protected void setListeners() {
        navi_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button goes through onBackPressed, so it gets the same confirmation as
                // Back.
                onBackPressed();
            }
        });
        continueTransBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is only made visible once the restore has finished, in showRecover.
                showDetails();
            }
        });
        mDetailsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDetailsAdapter is set by showDetails, the only place that makes this list
                // visible.
                mDetailsAdapter.onItemClick(position);
            }
        });
    }

    @Override
    protected void setContent() {
        super.setContent();
        mGalleryAdapter.update(ModelManager.getClientConnectModel().getRemoteUserInfo());
        mGalleryAdapter.notifyDataSetChanged();
        continueTransBt.setText(R.string.see_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    /**
     * Everything shown comes from the receive, restore and client models; NatBaseActivity calls
     * this after each message of getIMessages().
     */
    @Override
    protected void reFresh() {
        ReceiveModel receiveModel = ModelManager.getReceiveModel();
        ReceiveStatus receiveStatus = receiveModel.getReceiveStatus();
        RecoverStatus recoverStatus = ModelManager.getRecoverModel().getRecoverStatus();
        // An older app is refused (Version_Conflict_Low) and then gets the newer app's package: that
        // receive goes on after the failed connect.
        ClientConnectModel connectModel = ModelManager.getClientConnectModel();
        // Failure wins over everything else. For example, RECEIVING_DATA with CONNECT_FAILED and
        // Host_User_Refuse shows the dialog. With Version_Conflict_Low the receive goes on, and
        // RECEIVE_SUCCESS is never treated as failed.
        if (receiveStatus == ReceiveStatus.RECEIVE_FAILED || (receiveStatus != ReceiveStatus.RECEIVE_SUCCESS
                && connectModel.getConnectStatus() == ClientConnectStatus.CONNECT_FAILED
                && connectModel.getConnectError() != AmiError.ConnectError.Version_Conflict_Low)) {
            showTransferFailAlertDialog(this, getFailedMessageId());
        } else if (receiveStatus == ReceiveStatus.RECEIVING_DATA) {
            // Before the first type starts there is no current type, so an empty name is shown.
            String typeName = receiveModel.getCurrentDataType() == null ? ""
                    : getString(NatDataPickerAdapter.getDataTypeNameId(receiveModel.getCurrentDataType()));
            setTransferProgressTv(getString(R.string.is_receiving_data) + typeName + " ",
                    receiveModel.getTotalCompletedPercent());
            setReceiveCompletedExpectedTime(receiveModel.getCompletedExpectedTimeMinute());
            navi_bt.setText(R.string.stop_receive);
        } else if (receiveStatus == ReceiveStatus.RECEIVE_SUCCESS) {
            showRecover(recoverStatus);
        } else {
            // Covers NIL, RECEIVE_PREPARE, RECEIVING_INFO and PREPARE_RECEIVE_DATA.
            phone_status_tv.setText(R.string.preparing_receiving_data);
            navi_message_tv.setText("");
            navi_bt.setText(R.string.stop_receive);
        }
    }

    private void showRecover(RecoverStatus recoverStatus) {
        // A restore that ended before this screen listened has left its last type in the model.
        if (isRecoverCompleted || (recoverStatus == RecoverStatus.NIL
                && ModelManager.getRecoverModel().getCurrentDataType() != null)) {
            phone_status_tv.setText(R.string.all_receive_complete);
            navi_message_tv.setText("");
            navi_bt.setText(R.string.ex_completed);
            continueTransBt.setVisibility(View.VISIBLE);
        } else {
            phone_status_tv.setText(R.string.recovering_prompt);
            // The type reminder is only shown during RECOVERING_DATA; the prepare and prompt
            // states show an empty line.
            navi_message_tv.setText(recoverStatus == RecoverStatus.RECOVERING_DATA
                    ? ModelManager.getRecoverModel().getCurrentDataTypeReminderString() : "");
            navi_bt.setText(R.string.stop_receive);
            // Only the prompt state opens the dialog, and only once per receive because of
            // isSmsPromptShown.
            if (recoverStatus == RecoverStatus.RECOVER_PROMPT && !isSmsPromptShown) {
                showSmsPromptDialog();
            }
        }
    }

    private int getFailedMessageId() {
        AmiError.TransportError error = ModelManager.getReceiveModel().getTransportError();
        // A cancel by either side comes before any transport error. Otherwise
        // Receive_Connect_Error gives transfer_disconnected, sender-side errors give
        // opposite_stop_send_data, and anything else, including null, gives the general text.
        if (ModelManager.getClientConnectModel().getConnectError() == AmiError.ConnectError.Either_User_Cancel) {
            return R.string.opposite_cancel_exchange;
        } else if (error == AmiError.TransportError.Receive_Connect_Error) {
            return R.string.transfer_disconnected;
        } else if (AmiError.TransportError.isSendError(error)) {
            return R.string.opposite_stop_send_data;
        }
        return R.string.send_receive_fail_alert;
    }

    /**
     * SMS can only be written by the default SMS app: the user may make this app the default
     * before the restore starts; the restore runs either way.
     */
    private void showSmsPromptDialog() {
        // Set before the dialog is built, so a reFresh while it is open does not open a second
        // one.
        isSmsPromptShown = true;
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.sms_prompt_title);
        builder.setMessage(R.string.sms_prompt_message);
        // The dialog cannot be dismissed without a button, so one of the two paths to startRecover
        // is always taken.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.defaut_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                // The chooser's result is not checked: onActivityResult starts the restore
                // whatever the user picked.
                startActivityForResult(intent, SMS_DEFAULT_REQUEST_CODE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRecover();
            }
        });
        builder.show();
    }

    private void startRecover() {
        // Runs the restore on its own SessionThread instead of the UI thread, so ModelManager
        // lookups inside it resolve through that thread's session.
        new SessionThread() {
            @Override
            public void run() {
                RecoverManager.getInstance().startRecover();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SMS_DEFAULT_REQUEST_CODE) {
            startRecover();
        }
        // The base class still gets every result after the SMS request has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The rows are read from what the receive stored for the new phone, which is complete once
     * the restore has ended.
     */
    private void showDetails() {
        // A new adapter is made on each call, so the rows reflect the stored receive data at the
        // moment of the tap.
        mDetailsAdapter = new NatReceiveDetailsAdapter(this, true);
        mDetailsLv.setAdapter(mDetailsAdapter);
        mDetailsLv.setVisibility(View.VISIBLE);
        // The details button hides once the list is showing; refreshData hides both again.
        continueTransBt.setVisibility(View.GONE);
    }

    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] { ExMessage.RECEIVE_PREPARE, ExMessage.RECEIVE_INFO_BEGIN,
                ExMessage.RECEIVE_INFO_SUCCESS, ExMessage.RECEIVE_INFO_FAILED, ExMessage.RECEIVE_DATA_BEGIN,
                ExMessage.RECEIVE_DATA_PROCESS_UPDATE, ExMessage.RECEIVE_DATA_SUCCESS,
                ExMessage.RECEIVE_DATA_FAILED, ExMessage.CS_CONNECT_FAILED, ExMessage.RECOVER_PREPARE,
                ExMessage.RECOVER_DATA_BEGIN, ExMessage.RECOVER_DATA_PROCESS_UPDATE,
                ExMessage.RECOVER_DATA_SUCCESS, ExMessage.RECEIVE_DATA_ACTIVITY_START,
                ExMessage.PRIVATE_VERIFICAT_BEGIN };
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        super.handleMessage(iMessage, data);
        if (iMessage == ExMessage.RECOVER_DATA_SUCCESS) {
            // This is the only place that marks the restore as finished, and the flag stays set
            // until refreshData.
            isRecoverCompleted = true;
        }
    }

    /**
     * A new receive started while this screen shows: its restore has not run yet.
     */
    @Override
    protected void refreshData() {
        isRecoverCompleted = false;
        isSmsPromptShown = false;
        // Hides the previous receive's details and button so the new receive starts from the
        // progress view.
        mDetailsLv.setVisibility(View.GONE);
        continueTransBt.setVisibility(View.GONE);
    }

    /**
     * Once the restore has ended Back leaves to the entrance; before that the user is asked first.
     */
    @Override
    public void onBackPressed() {
        if (isRecoverCompleted) {
            // After the restore, leaving needs no confirmation and skips confirmAbandon.
            handleAbandonedUI();
            return;
        }
        confirmAbandon(R.string.ex_cancel_receive_alert);
    }

    @Override
    protected void destoryConnect() {
        // Abandoning this screen stops the client side of the connection.
        ClientConnectManager.getInstance().stopClient();
    }

    @Override
    protected boolean isNeedWakeLock() {
        // Keeps the wake lock taken in onResume while receiving and restoring.
        return true;
    }
}
