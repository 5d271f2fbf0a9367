package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 3 receives data like version 1; each request carries one package.
 */
public class TransDataV3ResponseHandler extends TransDataV1ResponseHandler {
}
