package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;

/**
 * The place where a send builds its files (system data written out, app backups) before they
 * travel: amihuanji/temp under the root storage. AmiFileUtil.clearTempDir empties it afterwards.
 */
public class TransportBuilder {

    /**
     * Makes sure the build folder exists before the senders write into it.
     */
    public static void init() {
        File tempDir = new File(AmiDataStorage.getRootStorage() + DataGhostApp.APP_ROOT_DIR
                + DataGhostApp.TEMP_DIR);
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            LogUtil.e("创建临时目录失败：" + tempDir);
        }
    }
}
