/*
 * Base for sending screens that guards the send with the private-space password and handles
 * shutting down the hosted access point. handlePrivateSpace either asks for verification, whose
 * success opens the wait screen, or opens the wait screen directly. A RESULT_OK from the wait
 * screen, or from decryption in the unsupported-data path, calls the subclass's startSend. The
 * exit dialog clears queued items and stops the host, then a progress dialog waits for the access
 * point to close. handleApClearedUI finishes the screen.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.utils.PrivateSpaceUtil;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.model.ApCloseStatus;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.ui.nat.NatSetPasswordWaitActivity;
import com.obtatec.dataghost.nat.NatBaseActivity;

public abstract class NatBaseDataSendActivity extends NatBaseActivity{
    
    /**
     * Tell onActivityResult which launched screen has returned.
     */
    protected static final int SUPPORT_SPACE_VERIFICAT_REQUEST_CODE = 1001;//请求码
    protected static final int NOT_SUPPORT_SPACE_VERIFICAT_REQUEST_CODE = 1002;
    protected static final int WAIT_REQUEST_CODE = 1003;
    protected AmigoAlertDialog mDialog;
    protected AmigoAlertDialog.Builder mDialogBuilder;
    /**
     * Created on first use by showQuitDialog and reused afterwards.
     */
    AmigoProgressDialog quitDlg = null;
    
    public abstract void startSend();
        
    /**
     * 处理隐私空间
     */
    public void handlePrivateSpace(){
        // With a password set, the user must verify first; without one, the wait screen opens at
        // once.
        if (PrivateSpaceUtil.isPasswordExist()) {//密码存在，弹出提示框
            showPrivateDataSupportedDialog();
        }
        else {//不存在隐私空间，直接开始等待连接
            goToWaitAcitivity();
        }
    }
    
    
    /**
     * 处理Ap已经被关闭，相应UI变化
     */
    protected void handleApClosedUI(){
        // Only marks the host model as AP_CLEARED and drops the host info; handleApClearedUI makes
        // the visible change.
        ModelManager.getHostConnectModel().setConnectStatus(HostConnectStatus.AP_CLEARED);
        HostConnectManager.getInstance().clearHostInfo();
    }
    
    protected void handleApClearedUI(){
        // Toasts only when the status is not NORMAL_CLOSED. Removing the timer stops the pending
        // quit timeout before the screen finishes.
        if(ModelManager.getHostConnectModel().getApStatus() !=ApCloseStatus.NORMAL_CLOSED){
            Toast.makeText(this, R.string.ap_closed, Toast.LENGTH_LONG).show();
        }
        removeTimerHandler();
        finish();
    }
    
    /**
     * 显示隐私空间密码验证对话框
     */
    protected void showPrivateDataSupportedDialog(){
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        
        // Not cancelable, so only the buttons close it, and cancel does nothing beyond closing.
        builder.setCancelable(false);
        builder.setTitle(R.string.verify_password);
        builder.setMessage(R.string.verify_password_prompt);
        
        builder.setPositiveButton(R.string.verify_and_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                // Opens the verification screen by implicit action. Its OK result returns under
                // SUPPORT_SPACE_VERIFICAT_REQUEST_CODE and leads to the wait screen.
                Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                startActivityForResult(intent, SUPPORT_SPACE_VERIFICAT_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        builder.show();
    }
    
    /**
     * 显示 隐私数据及联系人不支持选择对话框
     */
    protected void showPrivateDataNoSupportedDialog(){
        
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        
        builder.setCancelable(false);
        builder.setTitle(R.string.private_data);
        builder.setMessage(R.string.private_data_no_support_prompt);
        
        builder.setPositiveButton(R.string.decryption_and_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the decryption screen. Its OK result returns under
                // NOT_SUPPORT_SPACE_VERIFICAT_REQUEST_CODE and goes straight to startSend,
                // skipping the wait screen.
                handlePrivateNoSupported();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        builder.show();
    }
    
    protected void showExitDialog(){
        // Builder and dialog are made once, and later calls show the same dialog.
        if(mDialogBuilder == null){
            mDialogBuilder = new AmigoAlertDialog.Builder(this);
            mDialogBuilder.setTitle(R.string.prompt);
            mDialogBuilder.setCancelable(false);
            mDialogBuilder.setMessage(R.string.drop_send_notification);
            mDialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming drops the queued send items, stops the host, then shows the quit
                    // progress dialog.
                    ItemsDataModel.getInstance().clearItemsDatas();
                    HostConnectManager.getInstance().stopHost();
                    showQuitDialog();
                }
            });
            mDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            mDialog = mDialogBuilder.create();
        }
        mDialog.show();
    }
    
    protected void showQuitDialog(){
        if(quitDlg == null){
            quitDlg = new AmigoProgressDialog(this, 7);
        }
        // Message and non-cancelable flag are set on every show, even when the dialog is reused.
        quitDlg.setMessage(getString(R.string.waiting_for_ap_closing));
        quitDlg.setCancelable(false);
        quitDlg.show();
        // 2*60*1000L is 120000 ms, a two-minute delay passed to postDelayedTimer.
        postDelayedTimer(2*60*1000L);
    }
    
    
    
    /**
     * 隐私空间不支持选中
     */
    protected void handlePrivateNoSupported(){
        Intent intent = new Intent("com.obtatec.encryptspace.encryption");
        startActivityForResult(intent, NOT_SUPPORT_SPACE_VERIFICAT_REQUEST_CODE);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Results other than RESULT_OK, such as a cancelled verification, are ignored, so nothing
        // is sent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SUPPORT_SPACE_VERIFICAT_REQUEST_CODE:
                    goToWaitAcitivity();
                    break;
                case NOT_SUPPORT_SPACE_VERIFICAT_REQUEST_CODE:
                case WAIT_REQUEST_CODE:
                    startSend();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    protected void goToWaitAcitivity() {
        Intent intent = new Intent(this, NatSetPasswordWaitActivity.class);
        startActivityForResult(intent, WAIT_REQUEST_CODE);
    }
}
