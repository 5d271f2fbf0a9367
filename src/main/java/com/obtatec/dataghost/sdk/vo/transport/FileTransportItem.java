/*
 * Describes one file to send: its path, data type, size and ID, plus the receive-side fields
 * receivePath, realTransportSize and isExisted, which are filled in through setters. The
 * path-and-type constructor checks the file on disk and marks the item illegal when it cannot be
 * sent. The constructor that takes a size skips that check. getTransportData hands out the send
 * path, and isLegal is kept out of JSON, so a deserialized item reports true.
 */
package com.obtatec.dataghost.sdk.vo.transport;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.util.LogUtil;

import java.io.File;

public class FileTransportItem implements ITransportItem {
    private String ID = null;
    private DataType dataType = null;
    @JsonIgnore
    private boolean isLegal = true;
    private String sendPath = null;
    private String receivePath = null;
    private long size = 0;
    private long realTransportSize = 0;
    private boolean isExisted = false;

    public FileTransportItem() {
    }

    public FileTransportItem(String sendPath, DataType dataType) {
        this.sendPath = sendPath;
        this.dataType = dataType;
        // A null file means the path is missing, is not a regular file, or is empty; for example,
        // an empty file gives isLegal false and size 0.
        File file = getTargetFile(sendPath);
        if (null == file) {
            isLegal = false;
            size = 0;
        } else {
            isLegal = true;
            size = file.length();
        }
    }

    public FileTransportItem(String sendPath, DataType dataType, long size) {
        this.sendPath = sendPath;
        this.dataType = dataType;
        this.size = size;
    }

    /**
     * Each rejected case logs a warning with the path and returns null; only an existing,
     * non-empty regular file is returned.
     */
    private File getTargetFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.w("路径不存在：" + path);
            return null;
        }

        if (!file.isFile()) {
            LogUtil.w("路径非文件：" + path);
            return null;
        }

        if (file.length() == 0) {
            LogUtil.w("空文件：" + path);
            return null;
        }

        return file;
    }

    @Override
    @JsonIgnore
    public Object getTransportData() {
        return sendPath;
    }

    @Override
    @JsonIgnore
    public boolean isLegal() {
        return isLegal;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    public String getSendPath() {
        return sendPath;
    }

    public void setSendPath(String sendPath) {
        this.sendPath = sendPath;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getReceivePath() {
        return receivePath;
    }

    public void setReceivePath(String receivePath) {
        this.receivePath = receivePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public long getRealTransportSize() {
        return realTransportSize;
    }

    public void setRealTransportSize(long realTransportSize) {
        this.realTransportSize = realTransportSize;
    }

    public boolean isExisted() {
        return isExisted;
    }

    public void setExisted(boolean isExisted) {
        this.isExisted = isExisted;
    }

    @Override
    public String toString() {
        return "FileTransportItem [ID=" + ID + ", dataType=" + dataType + ", isLegal=" + isLegal + ", sendPath="
                + sendPath + ", receivePath=" + receivePath + ", size=" + size + ", realTransportSize="
                + realTransportSize + ", isExisted=" + isExisted + "]";
    }

}
