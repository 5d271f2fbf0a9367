package com.obtatec.dataghost.util;

import android.util.Log;

/**
 * Logging facade. The two-String forms of i/w/e are (tag, msg). d(String, Object) is called both
 * as (tag, msg) and as (msg, object): a String second argument is taken as the message under the
 * given tag, anything else is appended to the message under the default tag.
 */
public class LogUtil {
    private static final String TAG = "DataGhost";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tagOrMsg, Object msgOrObject) {
        if (msgOrObject instanceof String) {
            Log.d(tagOrMsg, (String) msgOrObject);
        } else {
            Log.d(TAG, tagOrMsg + msgOrObject);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
