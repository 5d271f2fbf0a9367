/*
 * Base screen for both sides of a transfer. getViews binds the shared connection views, and
 * setContent shows this device's name and the connected picture. Helpers build text with an
 * orange, larger middle part for expected times, reminders and progress. The two exit paths, the
 * transfer-fail dialog and handleAbandonedUI, reset the role to UnAssign, reopen
 * NatEntranceActivity and then call the subclass's destoryConnect. A dim-screen wake lock is taken
 * on request when the subclass allows it and is released in onPause. Home and power presses close
 * the screen only when no receive, recover or send is under way.
 */
package com.obtatec.dataghost.exchange.ui.nat;

import amigoui.app.AmigoAlertDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.exchange.model.RecoverStatus;
import com.obtatec.dataghost.exchange.model.SendStatus;
import com.obtatec.dataghost.ui.nat.NatEntranceActivity;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

public abstract class NatBaseTransferActivity extends NatBaseReceiveActivity {
    protected ImageView connect_line_image;
    protected ImageView connectting_image;
    protected ImageView my_phone;
    protected Gallery phones_gallary;
    protected AmigoButton continueTransBt;
    protected TextView my_phone_tv;
    protected TextView phone_status_tv;
    protected TextView navi_message_tv;
    protected AmigoButton navi_bt;
    protected AmigoAlertDialog transferFailAlertDialog;

    protected static final String COLOR_ORANGE = "#FF9000";
    protected PowerManager.WakeLock wakeLock = null;

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
    }

    @Override
    protected void getViews() {
        my_phone_tv = findViewById(R.id.my_phone_tv);
        phone_status_tv = findViewById(R.id.phone_status_tv);
        navi_message_tv = findViewById(R.id.navi_message_tv);
        navi_bt = findViewById(R.id.navi_bt);
        phones_gallary = findViewById(R.id.phones_gallery);
        connectting_image = findViewById(R.id.connectting_image);
        my_phone = findViewById(R.id.my_phone);
        connect_line_image = findViewById(R.id.connect_line_image);
        continueTransBt = findViewById(R.id.continue_bt);
        // Zero elevation removes the action bar's shadow, so it meets the top layout without a
        // visible edge.
        mActionBar.setElevation(0);

    }

    @Override
    public void addChameleonColor() {
        // The top area uses the app bar color and the lower area the background color, so the
        // action bar and the header blend together.
        findViewById(R.id.connect_phones_layout_up).setBackgroundColor(
                ChameleonColorManager.getAppbarColor_A1());
        findViewById(R.id.connect_phones_layout_down).setBackgroundColor(
                ChameleonColorManager.getBackgroudColor_B1());
    }

    @Override
    protected void setContent() {
        String myPhoneToken = DataGhostUtil.getDeviceName();
        my_phone_tv.setText(getString(R.string.my_phone) + "：" + myPhoneToken);
        connectting_image.setBackgroundResource(R.drawable.connect_success);
        connectting_image.setVisibility(View.VISIBLE);

        // The continue button starts hidden; subclasses show it when a transfer can be resumed.
        continueTransBt.setVisibility(View.GONE);
    }

    /**
     * An empty or null time clears the message. Otherwise the prefix, time and suffix are joined
     * and spanned by their lengths. For example, a prefix of length 2, a time of length 4 and a
     * suffix of length 3 give 16sp over 0 to 2, 24sp orange over 2 to 6, and 16sp over 6 to 9.
     */
    protected void setCompletedExpectedTime(String time, int promptStrId1, int promptStrId2) {
        if (TextUtils.isEmpty(time)) {
            navi_message_tv.setText("");

        } else {
            String str = getString(promptStrId1) + time + getString(promptStrId2);
            int frontLength = getString(promptStrId1).length();
            int timeLength = time.length();
            int suffixLength = getString(promptStrId2).length();

            Spannable wordtoSpan = new SpannableString(str);
            wordtoSpan.setSpan(new AbsoluteSizeSpan(
                    CommonUtil.sp2px(getApplicationContext(), 16)), 0, frontLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(new AbsoluteSizeSpan(CommonUtil.sp2px(getApplicationContext(),
                    24)), frontLength, frontLength + timeLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(new AbsoluteSizeSpan(CommonUtil.sp2px(getApplicationContext(),
                    16)), frontLength + timeLength, frontLength + timeLength
                    + suffixLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_ORANGE)),
                    frontLength, frontLength + timeLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            navi_message_tv.setText(wordtoSpan);
        }
    }

    /**
     * Same span layout as setCompletedExpectedTime, but it returns the text instead of setting it.
     * It has no empty check, so all three parts must be non-null.
     */
    protected Spannable getReminderTv(String frontText, String reminderText, String suffixText) {
        String str = frontText + reminderText + suffixText;
        int frontLength = frontText.length();
        int reminderLength = reminderText.length();
        int suffixLength = suffixText.length();

        Spannable wordtoSpan = new SpannableString(str);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(CommonUtil.sp2px(getApplicationContext(), 16)),
                0, frontLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(CommonUtil.sp2px(getApplicationContext(), 24)),
                frontLength, frontLength + reminderLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(CommonUtil.sp2px(getApplicationContext(), 16)),
                frontLength + reminderLength, frontLength + reminderLength + suffixLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_ORANGE)), frontLength,
                frontLength + reminderLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return wordtoSpan;
    }

    protected void setSendCompletedExpectedTime(String time) {
        setCompletedExpectedTime(time, R.string.expected_time_to_send_complete1,
                R.string.expected_time_to_send_complete2);
    }

    protected void setReceiveCompletedExpectedTime(String time) {
        setCompletedExpectedTime(time, R.string.expected_time_to_receive_complete1,
                R.string.expected_time_to_receive_complete2);
    }

    protected void showArrowUpAnmi(ImageView image, int resid, int animId) {
        image.setVisibility(View.VISIBLE);
        image.setImageResource(resid);
        // Starts the animation only when none is attached or the attached one has not started, so
        // repeated calls while it runs do not restart it. The repeat count of Integer.MAX_VALUE
        // keeps it looping.
        if (image.getAnimation() == null || !image.getAnimation().hasStarted()) {
            Animation mBigAnimation = AnimationUtils.loadAnimation(this, animId);
            mBigAnimation.setRepeatCount(Integer.MAX_VALUE);
            image.startAnimation(mBigAnimation);
        }
    }

    protected void setTransferProgressTv(String str, int progress) {
        // The plain text is followed by the percentage in orange; a progress of 45 ends in an
        // orange 45%.
        phone_status_tv.setText(Html.fromHtml(str + "<font color=" + COLOR_ORANGE + ">" + progress
                + "%" + "</font>"));
    }

    protected void showTransferFailAlertDialog(final Context ctx, int msg) {
        // Builds a new dialog only when none is showing, so repeated failure reports do not stack
        // dialogs.
        if (transferFailAlertDialog == null || !transferFailAlertDialog.isShowing()) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
            builder.setTitle(null);
            // Not cancelable, so the only way out is the button, which always leaves the transfer
            // screen.
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same exit sequence as handleAbandonedUI, plus the handeDialogClick hook. The
                    // extra tells the entrance screen whether the session came from the private
                    // space.
                    NatBaseTransferActivity.this.finish();
                    handeDialogClick();
                    DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.UnAssign);
                    Intent intent = new Intent(ctx, NatEntranceActivity.class);
                    intent.putExtra("isfromPivate", DataGhostEnv.DataGhostFrom
                            .isFromPrivateSpace(DataGhostEnv.getDataGhostFrom()));
                    NatBaseTransferActivity.this.startActivity(intent);
                    destoryConnect();
                }

            });
            transferFailAlertDialog = builder.create();
            transferFailAlertDialog.show();
        }
    }

    protected void handeDialogClick() {

    }

    protected void handleAbandonedUI() {
        finish();
        DataGhostEnv.setDataGhostRole(DataGhostEnv.DataGhostRole.UnAssign);
        Intent intent = new Intent(this, NatEntranceActivity.class);
        intent.putExtra("isfromPivate",
                DataGhostEnv.DataGhostFrom.isFromPrivateSpace(DataGhostEnv.getDataGhostFrom()));
        startActivity(intent);
        destoryConnect();
    }

    /**
     * Asks before leaving a transfer that has not ended; OK leaves through handleAbandonedUI.
     */
    protected void confirmAbandon(int messageId) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleAbandonedUI();
            }
        });
        // A null listener means Cancel only dismisses the dialog, and the transfer continues.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    protected abstract void destoryConnect();

    protected void acquireWakeLock() {
        // Acquires at most one lock at a time and only when the subclass asks for it. The class
        // name serves as the lock's tag, and SCREEN_DIM_WAKE_LOCK keeps the screen on at low
        // brightness.
        if (wakeLock == null && isNeedWakeLock()) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            LogUtil.i("acquireWakeLock");
        }
    }

    /**
     * Safe to call repeatedly; clearing the field lets acquireWakeLock take a fresh lock after the
     * next resume.
     */
    protected void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    protected abstract boolean isNeedWakeLock();

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause means the screen may dim and sleep whenever this activity is
        // not in front.
        releaseWakeLock();
    }

    @Override
    public void onHomePressed() {
        onPressed();
    }

    @Override
    public void onHomeLongPressed() {
        onPressed();
    }

    @Override
    public void onPowerPressed() {
        onPressed();
    }

    /**
     * Home, long home and power presses share this path: during a transfer they are ignored.
     * Otherwise the origin is reset to Others and the screen closes.
     */
    private void onPressed() {
        if (!isTransferInProgress()) {
            LogUtil.e("finish");
            DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
            this.finish();
        }
    }

    private boolean isTransferInProgress() {
        // A transfer counts as in progress if the receive, recover or send model reports active
        // work.
        if (ReceiveStatus.isReceiving(ModelManager.getReceiveModel().getReceiveStatus())
                || RecoverStatus.isRecovering(ModelManager.getRecoverModel().getRecoverStatus())
                || SendStatus.isSending(ModelManager.getSendModel().getSendStatus())) {
            return true;
        }
        return false;
    }

}
