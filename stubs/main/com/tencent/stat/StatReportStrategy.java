/* Stand-in for Tencent MTA analytics (com.tencent.stat, not served by any registry): report strategies. */
package com.tencent.stat;

public enum StatReportStrategy {
    ONLY_WIFI
}
