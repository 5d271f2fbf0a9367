package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

/**
 * The package of one system data type; its items are SystemDataTransportItems.
 */
public class SystemDataTransportPackage extends TransportPackage {
}
