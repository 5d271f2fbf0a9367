package com.obtatec.dataghost.sdk.protocol;

/**
 * 协议编码类型：Common_Mode 先写后读（请求）/ 先读后写（响应），Customer_Mode 由处理器自行读写
 */
public enum ProtocolMode {
    Common_Mode,
    Customer_Mode,
}
