/*
 * Builds this device's identity and its supported protocol versions, stores the peer's protocol
 * table, and works out which version of each protocol both sides share. One lazily created
 * instance keeps all of it. initLocalProtocolInfo and initRemoteProtocols must run before
 * analysisProtocol, which fills the table that getProtocolVersion reads;
 * compareToRemoteVersionCode also needs both tables. The two user-info initializers fill the older
 * and newer info objects with the same fields, and the newer one adds the free storage capacity.
 */
package com.obtatec.dataghost.sdk.mgr;

import android.os.Build;

import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.sdk.util.AmiWifiUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfoV2;
import com.obtatec.dataghost.util.DataGhostUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoManager {
    private static InfoManager instance = null;

    public AmiUserInfo localUserInfo = null;
    public AmiUserInfoV2 localUserInfoV2 = null;
    private Map<String, List<Integer>> localProtocolInfo = new HashMap<String, List<Integer>>();
    /**
     * initRemoteProtocols stores the peer's table under the outer key "1". The inner map goes from
     * protocol type to its version list, plus a "VersionCode" entry read by
     * compareToRemoteVersionCode.
     */
    private Map<String, Map<String, List<Integer>>> remoteProtocolInfoMap = new HashMap<String, Map<String, List<Integer>>>();

    /**
     * Holds the negotiated version for each protocol type, filled by analysisProtocol. Protocols
     * with no shared version are left out.
     */
    private Map<String, Integer> supportProtocolMap = new HashMap<String, Integer>();

    private InfoManager() {
    }

    public static InfoManager getInstance() {
        if (instance == null) {
            instance = new InfoManager();
        }
        return instance;
    }

    /**
     * The role picks the address. Host uses the fixed bind IP and host port; client uses its
     * current Wi-Fi address and the client port. A null role leaves IP and port unset.
     */
    public void initLocalUserInfo(AmiEnv.AmiRole amiRole) {
        localUserInfo = new AmiUserInfo();
        localUserInfo.setName(DataGhostUtil.getDeviceName());
        if (amiRole == AmiEnv.AmiRole.Host) {
            localUserInfo.setIp(AmiConstant.HOST_BIND_IP);
            localUserInfo.setPort(AmiConstant.HOST_BIND_PORT);
        } else if (amiRole == AmiEnv.AmiRole.Client) {
            localUserInfo.setIp(AmiWifiUtil.getLocalIpAddress());
            localUserInfo.setPort(AmiConstant.CLIENT_BIND_PORT);
        }
        localUserInfo.setVersionCode(DataGhostUtil.getVersionCode());
        localUserInfo.setVersionName(DataGhostUtil.getVersionName());
        localUserInfo.setDeviceType("Android Phone");
        localUserInfo.setDeviceManufacturer(Build.MANUFACTURER);
        localUserInfo.setDeviceName(Build.MODEL);
        localUserInfo.setDevicePlatform("unKnown");
        localUserInfo.setImei(DataGhostUtil.getImei());
    }

    public void initLocalUserInfoV2(AmiEnv.AmiRole amiRole) {
        localUserInfoV2 = new AmiUserInfoV2();
        localUserInfoV2.setName(DataGhostUtil.getDeviceName());
        if (amiRole == AmiEnv.AmiRole.Host) {
            localUserInfoV2.setIp(AmiConstant.HOST_BIND_IP);
            localUserInfoV2.setPort(AmiConstant.HOST_BIND_PORT);
        } else if (amiRole == AmiEnv.AmiRole.Client) {
            localUserInfoV2.setIp(AmiWifiUtil.getLocalIpAddress());
            localUserInfoV2.setPort(AmiConstant.CLIENT_BIND_PORT);
        }
        localUserInfoV2.setVersionCode(DataGhostUtil.getVersionCode());
        localUserInfoV2.setVersionName(DataGhostUtil.getVersionName());
        localUserInfoV2.setDeviceType("Android Phone");
        localUserInfoV2.setDeviceManufacturer(Build.MANUFACTURER);
        localUserInfoV2.setDeviceName(Build.MODEL);
        localUserInfoV2.setDevicePlatform("unKnown");
        localUserInfoV2.setImei(DataGhostUtil.getImei());
        // Capacity is the free space at AmiDataStorage's root storage, so the peer can see how
        // much this device can take.
        localUserInfoV2.setCapacity(DataGhostUtil.getSDAvailableSize(AmiDataStorage.getRootStorage()));
    }

    public AmiUserInfo getLocalUserInfo() {
        return localUserInfo;
    }

    public AmiUserInfoV2 getLocalUserInfoV2() {
        return localUserInfoV2;
    }

    public Map<String, List<Integer>> getLocalProtocolInfo() {
        return localProtocolInfo;
    }

    public void initLocalProtocolInfo() {

        // Clearing first means a second call replaces the whole table instead of merging into it.
        localProtocolInfo.clear();
        // The pseudo-entry "VersionCode" carries the app version code as a one-item list.
        // compareToRemoteVersionCode reads it from both sides.
        addLocalProtocolInfo("VersionCode", (int) DataGhostUtil.getVersionCode());
        addLocalProtocolInfo(ProtocolType.REQUEST_SWAP_PROTOCOL, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_SWAP_INFO, 1, 2, 3);
        addLocalProtocolInfo(ProtocolType.REQUEST_CONNECT_CHANGE, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_TRANS_INFO, 2, 3);
        addLocalProtocolInfo(ProtocolType.REQUEST_TRANS_DATA, 1, 2, 3);
        addLocalProtocolInfo(ProtocolType.REQUEST_STOP_SEND, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_STOP_RECEIVE, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_HEART_BEAT, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_FILTER_FOR_TRANS, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_RETRY_TRANS_DATA, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_NOTIFY, 1);
        addLocalProtocolInfo(ProtocolType.REQUEST_HEARTBEAT, 1);

        addLocalProtocolInfo(ProtocolType.REQUEST_SWAP_DATA_INFO, 1);
    }


    private void addLocalProtocolInfo(String protocolType, Integer... versions) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so versions cannot
        // later be added to or removed from an entry.
        localProtocolInfo.put(protocolType, Arrays.asList(versions));
    }

    public Map<String, Map<String, List<Integer>>> getRemoteProtocolInfoMap() {
        return remoteProtocolInfoMap;
    }

    public void initRemoteProtocols(Map<String, List<Integer>> protocols) {
        // Clears before storing, so only the latest peer's table is kept.
        remoteProtocolInfoMap.clear();
        remoteProtocolInfoMap.put("1", protocols);
    }

    public void analysisProtocol() {

        supportProtocolMap.clear();
        List<Integer> localSupportVersions = null;
        List<Integer> remoteSupportVersions = null;
        int version = -1;
        for (String protocolType : ProtocolType.getAllProtocols()) {
            if (protocolType.equals(ProtocolType.REQUEST_SWAP_PROTOCOL)) {
                // 协议协商默认最小版本为1
            }
            localSupportVersions = localProtocolInfo.get(protocolType);
            // If initRemoteProtocols has not run, get("1") returns null and this line throws
            // NullPointerException.
            remoteSupportVersions = remoteProtocolInfoMap.get("1").get(protocolType);
            version = AmiCommonUtil.getMaxSupportVersion(localSupportVersions, remoteSupportVersions);
            // A -1 result means no common version: the protocol is logged and left out of
            // supportProtocolMap, so getProtocolVersion later returns -1 for it.
            if (version == -1) {
                LogUtil.e( protocolType + "此协议对方不支持");
            } else {
                supportProtocolMap.put(protocolType, version);
            }
        }
    }

    public int getProtocolVersion(String protocolType) {
        // REQUEST_SWAP_PROTOCOL answers 1 even before analysisProtocol has run. Every other type
        // returns its negotiated version, or -1 when none was agreed or analysis has not run.
        if (protocolType.equals(ProtocolType.REQUEST_SWAP_PROTOCOL)) {
            return 1;
        } else {
            if (supportProtocolMap.containsKey(protocolType)) {
                return supportProtocolMap.get(protocolType);
            } else {
                return -1;
            }
        }
    }

    public int compareToRemoteVersionCode() {
        // Both tables need a "VersionCode" entry, or this throws NullPointerException. The result
        // is positive when the local code is higher, negative when lower and zero when equal; for
        // example, local 12 and remote 10 give 2.
        int localVersionCode = getLocalProtocolInfo().get("VersionCode").get(0);
        int remoteVersionCode = getRemoteProtocolInfoMap().get("1").get("VersionCode").get(0);
        return localVersionCode - remoteVersionCode;
    }
}
