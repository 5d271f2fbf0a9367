/*
 * Common view of a sendable item: ID, payload, data type and a legality flag.
 */
package com.obtatec.dataghost.sdk.vo.transport;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obtatec.dataghost.data.DataType;

public interface ITransportItem {
    Object getID();

    Object getTransportData();

    DataType getDataType();

    @JsonIgnore
    boolean isLegal();
}
