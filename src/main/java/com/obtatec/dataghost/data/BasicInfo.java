package com.obtatec.dataghost.data;

/**
 * Summary of one data category: how many items it holds.
 */
public class BasicInfo {
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
