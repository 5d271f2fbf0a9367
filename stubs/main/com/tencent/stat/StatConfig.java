/* Stand-in for Tencent MTA analytics (com.tencent.stat, not served by any registry): its settings, logged. */
package com.tencent.stat;

import android.util.Log;

public class StatConfig {
    public static void setStatSendStrategy(StatReportStrategy strategy) {
        Log.i("StatService", "strategy " + strategy);
    }
}
