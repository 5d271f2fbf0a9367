/*
 * Stand-in for Tencent MTA analytics (com.tencent.stat, not served by any registry): a plain
 * service that logs what it is given and sends nothing.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";

    public static boolean startStatService(Context context, String appKey, String version) throws MtaSDkException {
        Log.i(TAG, "start " + version);
        return true;
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties prop) {
        Log.i(TAG, "event " + eventId + " " + prop);
    }
}
