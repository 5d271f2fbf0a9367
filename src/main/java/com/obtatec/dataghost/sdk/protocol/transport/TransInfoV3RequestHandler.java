package com.obtatec.dataghost.sdk.protocol.transport;

/**
 * Version 3 sends the same package info as version 2; only the data requests differ (one
 * package per request).
 */
public class TransInfoV3RequestHandler extends TransInfoV2RequestHandler {
}
