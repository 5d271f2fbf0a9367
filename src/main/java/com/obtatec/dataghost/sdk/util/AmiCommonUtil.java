/*
 * Small shared helpers for the session counter, version negotiation and free space.
 */
package com.obtatec.dataghost.sdk.util;

import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.List;

public class AmiCommonUtil {

    /**
     * 开始新的会话，之后新建的模型与旧会话的互不影响
     */
    public static void increaseSession() {
        AmiEnv.setSession(AmiEnv.getSession() + 1);
        LogUtil.i("当前会话：" + AmiEnv.getSession());
    }

    /**
     * 双方都支持的最高版本，没有共同版本时为-1
     */
    public static int getMaxSupportVersion(List<Integer> local, List<Integer> remote) {
        int version = -1;
        if (local == null || remote == null) {
            return version;
        }
        for (Integer v : local) {
            // Example: local [1, 3, 5] and remote [3, 5, 7] give 5, empty lists give -1, and
            // versions below 0 are never chosen.
            if (remote.contains(v) && v > version) {
                version = v;
            }
        }
        return version;
    }

    public static long getSDAvailableSize(String path) {
        // Path handling and units are those of DataGhostUtil.getSDAvailableSize.
        return DataGhostUtil.getSDAvailableSize(path);
    }
}
