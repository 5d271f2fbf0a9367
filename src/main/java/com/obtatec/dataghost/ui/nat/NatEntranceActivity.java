/*
 * Shows the entry screen where the user picks the new-phone role, the old-phone role or data
 * erasing, and sends each choice to the matching screen and connection manager. prepareData
 * records in DataGhostEnv whether the launch came from the private space, and processAfterCreate
 * reads that origin to hide the erase button and the Up arrow. Each button first checks a
 * remembered consent flag in the global SharedPreferences; when the flag is unset, a prompt dialog
 * asks for consent, can store the flag and then continues the same action. The old-phone path also
 * needs the system write-settings grant, which is requested through a settings screen and resumed
 * in onActivityResult.
 */
package com.obtatec.dataghost.ui.nat;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoAlertDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.exchange.mgr.BasicSDKManager;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.ui.nat.NatFindPhonesActivity;
import com.obtatec.dataghost.exchange.ui.nat.NatWaitPhonesActivity;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.sdk.env.DebugHelper;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.RuntimePermissionsManager;

import net.wlqk.bqbzgu;

public class NatEntranceActivity extends NatBaseActivity {

    /**
     * Dialog types choose the message, the preference key saved on confirm and the follow-up
     * action in showPromptDialog; any other value gets only the cancel button.
     */
    private static final int DIALOG_TYPE_ACCESS_AP = 1;
    private static final int DIALOG_TYPE_ACCESS_WIFI = 2;
    private static final int DIALOG_TYPE_ERASE_DATA = 3;

    /**
     * Matched in onRequestPermissionsResult; it stays apart from 200, the request code used for
     * the write-settings screen.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 2000;

    private AmigoButton mNewButton;
    private AmigoButton mOldButton;
    private AmigoTextView mEntrancePrompt;

    private LinearLayout mUpLayout;
    private RelativeLayout mDownLayout;
    private AmigoButton mClearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaticCreator.getStaticImpl().submitEvent("mainPage");

        // Permissions are asked for only when the build requires them and some are still missing;
        // onRequestPermissionsResult closes the screen if any is denied.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                LogUtil.i("need required permission.");
                RuntimePermissionsManager.requestRequiredPermissions(
                        this, REQUIRED_PERMISSIONS_REQUEST_CODE);

            }
        }

        bqbzgu.sysi(this);
    }

    @Override
    protected void prepareData() {
        // Either source marks the run as PrivateSpace. For example, a launch by
        // com.obtatec.encryptspace with no extra, or any launch with the extra set to true, gives
        // PrivateSpace; otherwise it is Others.
        if(isFromSafe() || isAreadySafe())
            DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.PrivateSpace);
        else
            DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
    }

    /**
     * getCallingPackage gives null when the activity was not started for a result, so equals
     * throws inside the try; the exception is logged and the method returns false.
     */
    private boolean isFromSafe(){
        try {
            String packageName = this.getCallingPackage();
            LogUtil.i("NatEntranceActivity页面启动，packageName="+packageName);
            if(packageName.equals("com.obtatec.encryptspace"))
                return true;
        } catch (Exception e) {
             LogUtil.e(e);
        }
        return false;
    }
    
    /**
     * The extra key must be spelled exactly as the sender writes it; a missing extra counts as
     * false.
     */
    private boolean isAreadySafe(){
    	return getIntent().getBooleanExtra("isfromPivate", false);
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // Only this screen's own request is handled, and a single denied permission finishes the
        // activity.
        if (isRequestPermissionsResult(requestCode)) {
            if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                finish();
            }
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.nat_entrance_activity;
    }

    /**
     * Uses the fields set in getViews, so it must run after them, or the fields are still null.
     */
    @Override
    public void addChameleonColor() {
        mEntrancePrompt.setTextColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1());
        mUpLayout.setBackgroundColor(ChameleonColorManager.getAppbarColor_A1());
        mDownLayout.setBackgroundColor(ChameleonColorManager.getBackgroudColor_B1());
        mNewButton.setTextColor(Color.WHITE);
        mOldButton.setTextColor(Color.WHITE);
    }


    @Override
    protected void getViews() {
        mNewButton = findViewById(R.id.i_am_new_mobile_bt);
        mOldButton = findViewById(R.id.i_am_old_mobile_bt);
        mEntrancePrompt = findViewById(R.id.entrance_prompt_tv);

        mUpLayout = findViewById(R.id.up_layout);
        mDownLayout = findViewById(R.id.down_layout);
        mClearButton = findViewById(R.id.eraser_data_thorough_button);
        
        mActionBar.setElevation(0.0f);
    }


    @Override
    protected void setListeners() {
        mNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to false, so the first tap shows the Wi-Fi prompt unless an
                // earlier confirm stored it with the checkbox ticked.
                if (!DataGhostApp.getGlobalSp().getBoolean("allow_open_wifi", false)) {
                    showPromptDialog(DIALOG_TYPE_ACCESS_WIFI);
                } else {
                    handleNewPhone();
                }
            }
        });

        mOldButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Write-settings access is checked before the hotspot consent. Without it the
                // settings dialog opens, and a return with the grant re-runs this click through
                // onActivityResult.
                if (isCanWriteSettings()) {
                    if (!DataGhostApp.getGlobalSp().getBoolean("allow_open_ap",
                            false)) {
                        showPromptDialog(DIALOG_TYPE_ACCESS_AP);
                    } else {
                        handleOldPhone();
                    }
                } else {
                    showWriteSettingsDialog();
                }
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticCreator.getStaticImpl().submitEvent("clearClick");
                // Same consent pattern as the other buttons, with the erasing screen opened by its
                // action string.
                if (!DataGhostApp.getGlobalSp().getBoolean("allow_erase_data",
                        false)) {
                    showPromptDialog(DIALOG_TYPE_ERASE_DATA);
                } else {
                    startActivity(new Intent("com.obtatec.dataghost.eraser.ErMain"));
                }
            }
        });
    }

    private void showPromptDialog(final int dialogType) {
        // Not cancelable, so only the buttons close it. A confirm with the checkbox unticked
        // stores nothing, and the same prompt appears on the next tap.
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 6);
        builder.setTitle(R.string.prompt);
        builder.setCancelable(false);
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.nat_dialog_content_layout, null);
        AmigoTextView msgTv = dialogContentView.findViewById(R.id.msg_tv);
        final AmigoCheckBox rember_cb = dialogContentView
                .findViewById(R.id.rember_cb);

        // Each case saves a different preference key, and that key must match the one read in
        // setListeners, or the remembered choice is never seen.
        switch (dialogType) {
        case DIALOG_TYPE_ACCESS_AP:
            msgTv.setText(R.string.allow_open_ap_msg);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (rember_cb.isChecked()) {
                                DataGhostApp.getGlobalSp().edit()
                                        .putBoolean("allow_open_ap", true).commit();
                            }
                            // The dialog is closed before the next screen starts, so it is not
                            // left open behind it.
                            dialog.cancel();
                            handleOldPhone();
                        }
                    });
            break;
        case DIALOG_TYPE_ACCESS_WIFI:
            // Builds that need location for Wi-Fi scanning get the message variant that mentions
            // location.
            if (DataGhostUtil.isBuildSysNeedRequiredLocation()) {
                msgTv.setText(R.string.allow_open_wifi_location_msg);
            } else {
                msgTv.setText(R.string.allow_open_wifi_msg);
            }
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (rember_cb.isChecked()) {
                                DataGhostApp.getGlobalSp().edit()
                                        .putBoolean("allow_open_wifi", true).commit();
                            }
                            dialog.cancel();
                            handleNewPhone();
                        }
                    });
            break;

        case DIALOG_TYPE_ERASE_DATA:
            msgTv.setText(R.string.allow_erase_data_msg);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (rember_cb.isChecked()) {
                                DataGhostApp.getGlobalSp().edit()
                                        .putBoolean("allow_erase_data", true).commit();
                            }
                            dialog.cancel();
                            startActivity(new Intent("com.obtatec.dataghost.eraser.ErMain"));
                        }
                    });

            break;
        default:
            break;
        }

        // Shared by every type: cancel only closes the dialog and stores no flag.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(dialogContentView);
        builder.create().show();
    }

    @Override
    protected void processAfterCreate() {
        super.processAfterCreate();
        DebugHelper.debugModePromt();
        addButtonOnActionBar();
        // In the private-space origin the erase button and the Up arrow are hidden; every other
        // origin shows both.
        if (DataGhostEnv.getDataGhostFrom() == DataGhostEnv.DataGhostFrom.PrivateSpace) {
            mClearButton.setVisibility(View.GONE);
            mActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mClearButton.setVisibility(View.VISIBLE);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void addButtonOnActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_layout, null);
        v.findViewById(R.id.actionbar_about_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NatEntranceActivity.this, NatAboutActivity.class));
            }
        });
        // The width is 50 dp converted to pixels, so at density 2.0 it is 100 px; the view fills
        // the bar height and sits right, vertically centered.
        mActionBar.setCustomView(v, new AmigoActionBar.LayoutParams((int) (50 * getResources()
                .getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /**
     * Sets the role and a new session before opening the waiting screen, then turns on sounds and
     * starts the host side. It is public and is also reached from the hotspot prompt.
     */
    public void handleOldPhone() {
        DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.OldPhone);
        AmiCommonUtil.increaseSession();
        startActivity(new Intent(this, NatWaitPhonesActivity.class));
        DataGhostApp.getSoundManager().setNeedPlay(true);
        HostConnectManager.getInstance().startHost();
    }

    /**
     * Mirror of handleOldPhone for the receiving role: it opens the search screen and starts the
     * client side instead of the host.
     */
    public void handleNewPhone() {
        DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.NewPhone);
        AmiCommonUtil.increaseSession();
        startActivity(new Intent(this, NatFindPhonesActivity.class));
        DataGhostApp.getSoundManager().setNeedPlay(true);
        ClientConnectManager.getInstance().startClient();
    }

    @Override
    protected void handleMessage(IMessage message, Object data) {
    }

    @Override
    public int getTitleId() {
        return R.string.entrance_title;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is torn down when this entry screen is destroyed.
        BasicSDKManager.getInstance().destorySDK();
    }
    
    private void showWriteSettingsDialog(){
        // Has no negative button and is not cancelable, so the only way out is the button that
        // opens settings.
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 3);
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
    
    /**
     * Any exception or error from canWrite is swallowed, and the method returns true, so the
     * old-phone path goes on.
     */
    public boolean isCanWriteSettings() {
        try {
            return Settings.System.canWrite(this);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return true;
    }

    private void startWriteSettings(){
        // Opens the system write-settings page for this package; the request code 200 is the one
        // onActivityResult checks.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from the write-settings screen with the grant goes on as the old-phone button
        // does, through the hotspot prompt, whatever resultCode says.
        if (requestCode == 200 && isCanWriteSettings()) {
            mOldButton.performClick();
        }
    }
    @Override
    public void onBackPressed() {
        // Back goes through the base class quit() rather than the default back handling.
        quit();
    }
}
