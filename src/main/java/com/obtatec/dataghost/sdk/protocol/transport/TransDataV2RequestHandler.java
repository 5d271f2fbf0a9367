package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 2 sends data like version 1 (AmiSender.sendItem passes the whole list).
 */
public class TransDataV2RequestHandler extends TransDataV1RequestHandler {
}
