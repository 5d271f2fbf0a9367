package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 2 receives data like version 1.
 */
public class TransDataV2ResponseHandler extends TransDataV1ResponseHandler {
}
