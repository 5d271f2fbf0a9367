package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 3 receives the same package info as version 2.
 */
public class TransInfoV3ResponseHandler extends TransInfoV2ResponseHandler {
}
