/*
 * Holds the protocol names used on the wire and the policy tied to each one: which names take part
 * in version checking, how many times a request is retried and how long to wait between tries.
 * Version lookups go to the InfoManager singleton, where a result of -1 means the protocol does
 * not match the peer or is not supported. Both isVersionValidate and isProtocolSupported rely on
 * that -1 value.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.util.LogUtil;

/**
 * 网络协议类型
 */
public class ProtocolType {

    /**
     * Each name is both the key looked up in InfoManager and the value that handlers return from
     * getProtocolType. REQUEST_HEART_BEAT and REQUEST_HEARTBEAT are separate keys.
     */
    public static final String REQUEST_SWAP_PROTOCOL = "REQUEST_SWAP_PROTOCOL";
    public static final String REQUEST_SWAP_INFO = "REQUEST_SWAP_INFO";
    public static final String REQUEST_CONNECT_CHANGE = "REQUEST_CONNECT_CHANGE";
    public static final String REQUEST_TRANS_INFO = "REQUEST_TRANS_INFO";
    public static final String REQUEST_TRANS_DATA = "REQUEST_TRANS_DATA";
    public static final String REQUEST_STOP_SEND = "REQUEST_STOP_SEND";
    public static final String REQUEST_STOP_RECEIVE = "REQUEST_STOP_RECEIVE";
    public static final String REQUEST_HEART_BEAT = "REQUEST_HEART_BEAT";
    public static final String REQUEST_SWAP_DATA_INFO = "REQUEST_SWAP_DATA_INFO";
    public static final String REQUEST_FILTER_FOR_TRANS = "REQUEST_FILTER_FOR_TRANS";
    public static final String REQUEST_RETRY_TRANS_DATA = "REQUEST_RETRY_TRANS_DATA";
    public static final String REQUEST_HEARTBEAT = "REQUEST_HEARTBEAT";
    public static final String REQUEST_SWAP_SUPPORT_INFO = "REQUEST_SWAP_SUPPORT_INFO";
    public static final String REQUEST_DEBUG = "REQUEST_DEBUG";
    public static final String REQUEST_NOTIFY = "REQUEST_NOTIFY";

    public static int getProtocolVersion(String type) {
        return InfoManager.getInstance().getProtocolVersion(type);
    }

    /**
     * 获取所有协议
     */
    public static String[] getAllProtocols() {
        // REQUEST_SWAP_SUPPORT_INFO and REQUEST_DEBUG are not in this list, so isVersionValidate
        // never checks them.
        return new String[] { REQUEST_SWAP_PROTOCOL, REQUEST_SWAP_INFO, REQUEST_CONNECT_CHANGE,
                REQUEST_TRANS_INFO, REQUEST_TRANS_DATA, REQUEST_STOP_SEND, REQUEST_STOP_RECEIVE, REQUEST_HEART_BEAT,
                REQUEST_FILTER_FOR_TRANS, REQUEST_RETRY_TRANS_DATA, REQUEST_NOTIFY, REQUEST_HEARTBEAT,
                REQUEST_SWAP_DATA_INFO };
    }

    /**
     * 验证协议版本是否和对端一致
     */
    public static boolean isVersionValidate() {
        boolean isValidate = true;
        // 验证所有协议版本是否和对端一致
        String[] types = getAllProtocols();
        // Stops at the first protocol whose lookup returns -1, so only that first mismatch is
        // logged.
        for (String type : types) {
            if (InfoManager.getInstance().getProtocolVersion(type) == -1) {
                LogUtil.e("协议" + type + "版本不一致，验证失败!" + "本地版本："
                        + InfoManager.getInstance().getLocalProtocolInfo().get(type) + " 远程版本:"
                        + InfoManager.getInstance().getRemoteProtocolInfoMap().get("1").get(type));
                isValidate = false;
                break;
            }
        }
        return isValidate;
    }

    /**
     * 对建连接协议、数据传输协议和心跳协议的重试次数进行特殊处理
     */
    public static int getProtocolRetryTimes(String type) {
        // Uses equals on type, so a null type throws NullPointerException. Example:
        // REQUEST_TRANS_DATA gives 1, REQUEST_HEARTBEAT gives 2, and REQUEST_HEART_BEAT falls
        // through to 5.
        if (type.equals(REQUEST_SWAP_PROTOCOL)) {
            return 10;
        } else if (type.equals(REQUEST_TRANS_DATA)) {
            return 1;
        } else if (type.equals(REQUEST_RETRY_TRANS_DATA) || type.equals(REQUEST_HEARTBEAT)) {
            return 2;
        }
        return 5;
    }

    /**
     * 协议重试间隔（毫秒）
     */
    public static int gettProtocolRetryInterval(String type) {
        // The type argument is ignored, so every protocol waits the same
        // AmiConstant.RE_REQUEST_INTERVAL.
        return AmiConstant.RE_REQUEST_INTERVAL;
    }

    /**
     * 是否支持某一协议
     */
    public static boolean isProtocolSupported(String type) {
        // Uses the same -1 value as isVersionValidate, but checks only this one protocol.
        return InfoManager.getInstance().getProtocolVersion(type) != -1;
    }
}
