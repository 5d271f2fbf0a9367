package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 3 sends data like version 1, but AmiSender.sendItem makes one request per package.
 */
public class TransDataV3RequestHandler extends TransDataV1RequestHandler {
}
