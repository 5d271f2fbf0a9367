package com.obtatec.dataghost.sdk.support;

import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 根据对端用户信息判断对端支持的可选功能
 */
public class SupportInfoManager {

    private static SupportInfoManager instance = null;
    private boolean isSupportAppSdData = false;

    private SupportInfoManager() {
    }

    public static SupportInfoManager getInstance() {
        if (instance == null) {
            instance = new SupportInfoManager();
        }
        return instance;
    }

    /**
     * App SD data is supported when the remote app is at least as new as this one.
     */
    public void analyseSupportInfo(AmiUserInfo userInfo) {
        isSupportAppSdData = userInfo.getVersionCode() >= DataGhostUtil.getVersionCode();
        LogUtil.i("对端是否支持app的sd卡数据：" + isSupportAppSdData);
    }

    public boolean isSupportAppSdData() {
        return isSupportAppSdData;
    }
}
