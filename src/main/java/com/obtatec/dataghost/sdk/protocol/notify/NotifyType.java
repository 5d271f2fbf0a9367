package com.obtatec.dataghost.sdk.protocol.notify;

/**
 * 通知类型
 */
public enum NotifyType {
    /**升级通知*/
    Upgrade,
    /**数据接收通知*/
    Receive_Data,
    /**发送验证密码通知*/
    Receive_Verification,
    /**发送验证密码结果通知*/ 
    Send_Verification_Result,
    /**接收准备通知*/
    Receive_Prepare,
}
