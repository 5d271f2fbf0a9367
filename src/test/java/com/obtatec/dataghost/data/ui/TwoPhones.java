package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.sdk.env.AmiConstant;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The steps every two-phone job of these screens starts with, as the users take them. */
final class TwoPhones {
    static final String OLD = "Old-T4";
    static final String NEW = "New-T4";
    /** How long a step may take at most (the two phones share a busy machine). */
    static final long WAIT = 120000;

    private TwoPhones() {
    }

    /**
     * Either phone as its user has it: its name, its storage mounted and with room; the new phone
     * also has its IMEI, and its Wi-Fi scan sees the old phone's hotspot.
     */
    static Context phone(String name) {
        Context app = Phone.boot();
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, name);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
        if (NEW.equals(name)) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
            ScanResult hotspot = new ScanResult();
            hotspot.SSID = AmiConstant.WIFI_AP_PREFIX + OLD;
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                    .setScanResults(Collections.singletonList(hotspot));
        }
        return app;
    }

    /** Old phone: "this is the old phone", consent; returns the wait screen once its hotspot is up. */
    static Activity waitScreen(Activity entrance) {
        entrance.findViewById(R.id.i_am_old_mobile_bt).performClick();
        yes();
        Activity wait = Phone.next(entrance);
        TextView status = wait.findViewById(R.id.phone_status_tv);
        Phone.until("hotspot", WAIT,
                () -> status.getText().toString().equals(wait.getString(R.string.connect_waiting_phone)));
        return wait;
    }

    /** Old phone: the user accepts the new phone that asks to connect; returns the picker with its counts. */
    static Activity accept(Activity wait) {
        Phone.until("new phone asks", WAIT, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && Phone.visibleText(wait).contains(NEW));
        yes();
        Phone.until("picker", WAIT, () -> shadowOf(wait).peekNextStartedActivity() != null);
        Activity picker = Phone.next(wait);
        GridView grid = picker.findViewById(R.id.data_gv);
        // The app itself is always one of the apps counted.
        Phone.until("counts", WAIT, () -> grid.getChildCount() > 8
                && !"0".equals(((TextView) grid.getChildAt(8).findViewById(R.id.count)).getText().toString()));
        return picker;
    }

    /** New phone: "this is the new phone", consent, and joins the old phone the scan found. */
    static Activity join(Activity entrance) {
        entrance.findViewById(R.id.i_am_new_mobile_bt).performClick();
        yes();
        Activity find = Phone.next(entrance);
        Phone.until("old phone found", WAIT, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_phone_lv) != null);
        ListView phones = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_phone_lv);
        phones.performItemClick(phones.getChildAt(0), 0, 0);
        Phone.idle();
        return find;
    }

    /** New phone: waits for the receive screen and for the restore to end. */
    static Activity received(Activity find) {
        Phone.until("receive screen", WAIT, () -> shadowOf(find).peekNextStartedActivity() != null);
        Activity receive = Phone.next(find);
        TextView status = receive.findViewById(R.id.phone_status_tv);
        Phone.until("restored", WAIT, () -> status.getText().toString()
                .equals(receive.getString(R.string.all_receive_complete)));
        return receive;
    }

    /**
     * Answers the private-space app's password screen that {@code asker} opened, as that app
     * would: with an activity result.
     */
    static void answerPassword(Activity asker, int result) {
        Phone.until("private-space password asked", WAIT, () -> shadowOf(asker).peekNextStartedActivity() != null);
        Intent ask = shadowOf(asker).getNextStartedActivity();
        assertEquals("com.obtatec.encryptspace.encryption", ask.getAction());
        shadowOf(asker).receiveResult(ask, result, null);
        Phone.idle();
    }

    /** Ends the other phone's run if the test ended first. */
    static void stop(Process peer) {
        if (peer != null && peer.isAlive()) {
            peer.destroyForcibly();
        }
    }

    /** The positive button of the dialog in front. */
    static void yes() {
        Phone.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /** The negative button of the dialog in front (the failure dialog's only one). */
    static void no() {
        Phone.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
    }

    /** The user takes a moment before the next tap (taps closer than 0.8 s count as one). */
    static void moment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
