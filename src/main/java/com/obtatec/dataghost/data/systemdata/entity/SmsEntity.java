/*
 * A bean mapped to and from JSON through its accessors. PrivateSmsEntity extends it and copies
 * these five fields from an existing instance.
 */
package com.obtatec.dataghost.data.systemdata.entity;

import com.obtatec.dataghost.data.systemdata.IEntity;

/**
 * One SMS: address, body, date, type (inbox, sent, ...) and read flag.
 */
public class SmsEntity implements IEntity {
    private String address;
    private String body;
    /**
     * The date is a plain long, with no conversion in this class.
     */
    private long date;
    private int type;
    /**
     * The read flag is an int, not a boolean, so it carries the stored value as it is.
     */
    private int read;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
