/*
 * Turns two system broadcasts into listener calls. startWatch registers one receiver for
 * screen-off and close-system-dialogs, onReceive sorts them by action and reason, and stopWatch
 * unregisters it. A listener must be set before startWatch, because onReceive calls it without a
 * null check, and stopWatch must follow a startWatch.
 */
package com.obtatec.dataghost.ui.component.nat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtatec.dataghost.util.LogUtil;

/**
 * Tells its listener when the Home key is pressed or held and when the Power key turns the screen
 * off. The system reports Home through ACTION_CLOSE_SYSTEM_DIALOGS with a reason, Power through
 * ACTION_SCREEN_OFF.
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * "homekey" leads to onHomePressed and "recentapps" to onHomeLongPressed; any other reason is
     * ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    /**
     * One instance for the object's whole life, so stopWatch removes the same receiver that
     * startWatch registered.
     */
    private InnerReceiver mReceiver = new InnerReceiver();

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        // Throws IllegalArgumentException when the receiver is not registered, e.g. on a second
        // stopWatch.
        mContext.unregisterReceiver(mReceiver);
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i("HomeWatcher", "action=" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onPowerPressed();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Example: reason "homekey" calls onHomePressed; a null or any other reason calls
                // nothing.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();

        void onPowerPressed();
    }
}
