/*
 * Peer info extended with free storage in bytes, which CommonUtil compares with selected data
 * sizes and converts to MB.
 */
package com.obtatec.dataghost.sdk.vo.connect;

/**
 * AmiUserInfo加上可用存储空间。容量随时在变，不参与相等比较。
 */
public class AmiUserInfoV2 extends AmiUserInfo {

    private static final long serialVersionUID = 1L;

    private long capacity;

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
}
