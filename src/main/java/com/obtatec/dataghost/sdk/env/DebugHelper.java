package com.obtatec.dataghost.sdk.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * 调试模式提示
 */
public class DebugHelper {

    /**
     * Shows a short prompt when the app is a debuggable build.
     */
    public static void debugModePromt() {
        Context context = AmiEnv.getContext();
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(context, "当前为调试模式", Toast.LENGTH_SHORT).show();
        }
    }
}
