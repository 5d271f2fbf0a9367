/*
 * Start screen where the user picks a role: new phone (searches for a peer as client) or old phone
 * (waits as host), or opens the eraser or about screens. Each role has a gate. The new-phone path
 * needs the remembered "allow_open_wifi" flag in global SharedPreferences, or else shows a prompt.
 * The old-phone path needs write-settings permission on API 23+, so the user is sent to system
 * settings and the flow resumes in onActivityResult. Required runtime permissions are requested on
 * create, and any denial finishes the activity.
 */
package com.obtatec.dataghost.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtatec.dataghost.BaseActionBarActivity;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.exchange.mgr.BasicSDKManager;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.ui.nat.NatFindPhonesActivity;
import com.obtatec.dataghost.exchange.ui.nat.NatWaitPhonesActivity;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.sdk.env.DebugHelper;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.ui.nat.NatAboutActivity;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.RuntimePermissionsManager;

public class EntranceActivity extends BaseActionBarActivity {
    /**
     * Lets onRequestPermissionsResult tell this activity's permission request apart from other
     * results.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests permissions only when the build needs runtime grants and some required ones are
        // still missing.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()
                && RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
            LogUtil.i("need required permission.");
            RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
        }
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isRequestPermissionsResult(requestCode)) {
            // Any denied required permission closes the screen, so neither role can start without
            // them.
            if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                finish();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.pub_entrance_activity;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        findViewById(R.id.i_am_new_mobile_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only when the user ticks the remember box in the Wi-Fi
                // dialog; until then the dialog appears on every tap, and its OK button calls
                // handleNewPhone.
                if (!DataGhostApp.getGlobalSp().getBoolean("allow_open_wifi", false)) {
                    showPromptDialog(DIALOG_TYPE_ACCESS_WIFI);
                } else {
                    handleNewPhone();
                }
            }
        });

        findViewById(R.id.i_am_old_mobile_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old-phone path is gated on the write-settings grant, not on a prompt dialog.
                if(!isCanWriteSettings()){
                    showWriteSettingsDialog();
                }else{
                    handleOldPhone();
                }
            }
        });
        
        // Opens the eraser by action string straight away, without the erase prompt dialog.
        findViewById(R.id.eraser_data_thorough_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("com.obtatec.dataghost.eraser.ErMain"));
            }
        });
        
        findViewById(R.id.action_bar_right_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EntranceActivity.this, NatAboutActivity.class));
            }
        });
    }

    @Override
    protected void processAfterCreate() {
        DebugHelper.debugModePromt();
    }
    
    /**
     * These values choose the message and the positive-button action in showPromptDialog; any
     * other value leaves a dialog with only the cancel button.
     */
    private static final int DIALOG_TYPE_ACCESS_AP = 1;
    private static final int DIALOG_TYPE_ACCESS_WIFI = 2;
    private static final int DIALOG_TYPE_ERASE_DATA = 3;
    /**
     * Shows a non-cancelable dialog with a message and a "remember" checkbox; OK saves the
     * matching flag as true only when the box is checked and then carries on with the action,
     * while cancel just closes it. No path here ever resets a flag to false.
     */
    private void showPromptDialog(int dialogType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.prompt);
        builder.setCancelable(false);
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.pub_dialog_content_layout, null);
        final TextView msgTv = dialogContentView.findViewById(R.id.msg_tv);
        final CheckBox rember_cb = dialogContentView.findViewById(R.id.rember_cb);
        switch (dialogType) {
        case DIALOG_TYPE_ACCESS_AP:
            msgTv.setText(R.string.allow_open_ap_msg);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (rember_cb.isChecked()) {
                        // commit() writes synchronously, so the flag is stored before
                        // handleOldPhone runs.
                        DataGhostApp.getGlobalSp().edit().putBoolean("allow_open_ap", true).commit();
                    }
                    dialog.cancel();
                    handleOldPhone();
                }
            });
            break;
        case DIALOG_TYPE_ACCESS_WIFI:
            // Chooses the message variant that also mentions location when
            // DataGhostUtil.isBuildSysNeedRequiredLocation() is true.
            if (DataGhostUtil.isBuildSysNeedRequiredLocation()) {
                msgTv.setText(R.string.allow_open_wifi_location_msg);
            } else {
                msgTv.setText(R.string.allow_open_wifi_msg);
            }
            
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (rember_cb.isChecked()) {
                        DataGhostApp.getGlobalSp().edit().putBoolean("allow_open_wifi", true).commit();
                    }
                    dialog.cancel();
                    handleNewPhone();
                }
            });
             
            break;
        case DIALOG_TYPE_ERASE_DATA:
            msgTv.setText(R.string.allow_erase_data_msg);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (rember_cb.isChecked()) {
                        DataGhostApp.getGlobalSp().edit().putBoolean("allow_erase_data", true).commit();
                    }
                    dialog.cancel();
                    startActivity(new Intent("com.obtatec.dataghost.eraser.ErMain"));
                }
            });
            break;
        default:
            break;
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setView(dialogContentView);
        builder.create().show();
    }

    /**
     * Sets the global role to OldPhone, increments the session counter, opens the waiting screen,
     * turns sound playback on and starts the host; handleNewPhone follows the same steps with
     * NewPhone, the search screen and the client.
     */
    public void handleOldPhone() {
        DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.OldPhone);
        AmiCommonUtil.increaseSession();
        startActivity(new Intent(this, NatWaitPhonesActivity.class));
        DataGhostApp.getSoundManager().setNeedPlay(true);
        HostConnectManager.getInstance().startHost();
    }

    public void handleNewPhone() {
        DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.NewPhone);
        AmiCommonUtil.increaseSession();
        Intent intent = new Intent(this, NatFindPhonesActivity.class);
        // NatFindPhonesActivity is left out of the back stack once the user moves away from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        DataGhostApp.getSoundManager().setNeedPlay(true);
        ClientConnectManager.getInstance().startClient();
    }

    /**
     * No messages are handled on this screen.
     */
    @Override
    protected void handleMessage(IMessage iMessage, Object data) {

    }

    @Override
    public int getTitleId() {
        return R.string.entrance_title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each time this activity is destroyed, the SDK is torn down through BasicSDKManager.
        BasicSDKManager.getInstance().destorySDK();
    }

    /**
     * Not cancelable and with only a positive button, so the only way out is to go to the settings
     * page.
     */
    private void showWriteSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setTitle(R.string.write_setting_prompt_title);
        builder.setMessage(R.string.write_setting_prompt_message);
        builder.setPositiveButton(R.string.setting_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startWriteSettings();
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    @SuppressLint("NewApi")
    public boolean isCanWriteSettings(){
        boolean result = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                result = Settings.System.canWrite(this);
            } catch (Exception ignored) {
            }catch (Throwable t) {
            }
        } 
        
        return result;
    }
    
    private void startWriteSettings() {
        // Request code 200 is the value onActivityResult checks for.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent,200);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleOldPhone runs on return from the settings page once the grant is there, whatever
        // resultCode is.
        if(requestCode == 200 && isCanWriteSettings()){
            handleOldPhone();
        }
    }
}
