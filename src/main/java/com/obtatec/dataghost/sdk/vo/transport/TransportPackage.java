/*
 * Groups items of one DataType for sending: set the type, append items, then hand the package on
 * as a whole.
 */
package com.obtatec.dataghost.sdk.vo.transport;

import com.obtatec.dataghost.data.DataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 同一数据类型、作为一个整体传输的数据项。
 * 在协议中以 DataType 加数据项列表 JSON 的形式传输（见 AmiFileUtil.writePackages）。
 */
public class TransportPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setDataType is called; toString then prints dataType=null.
     */
    private DataType dataType = null;
    private List<ITransportItem> transportItemList = new ArrayList<ITransportItem>();

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the live list.
     */
    public List<ITransportItem> getTransportItemList() {
        return transportItemList;
    }

    /**
     * Appends in call order; nulls and duplicates are kept as given.
     */
    public void addTransportItem(ITransportItem item) {
        transportItemList.add(item);
    }

    @Override
    public String toString() {
        // Reports only the item count, e.g. items=3 for three items, not the items themselves.
        return "TransportPackage [dataType=" + dataType + ", items=" + transportItemList.size() + "]";
    }
}
