package com.obtatec.dataghost.data;

import java.io.File;

/**
 * One file to send: its path, the id of the item it belongs to and its size. Exchanged as JSON in
 * the filter protocol, so it keeps a bean form.
 */
public class SendDataInfo {
    private String path;
    private Object ID;
    private long size;
    private long otherSize;

    public SendDataInfo() {
    }

    public SendDataInfo(String path, Object id, long size) {
        this.path = path;
        this.ID = id;
        this.size = size;
    }

    public SendDataInfo(String path, Object id) {
        this(path, id, new File(path).length());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getID() {
        return ID;
    }

    public void setID(Object id) {
        this.ID = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Bytes that travel with the item besides this file (an app's data archives).
     */
    public long getOtherSize() {
        return otherSize;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }
}
