/*
 * A bean written to and read from the call temp file by the JSON mapper through its getters and
 * setters. Unset fields stay null or 0.
 */
package com.obtatec.dataghost.data.systemdata.entity;

import com.obtatec.dataghost.data.systemdata.IEntity;

/**
 * One call: number, date, duration in seconds and type (incoming, outgoing, missed, ...).
 */
public class CallEntity implements IEntity {
    private String number;
    private long date;
    private long duration;
    /**
     * The call type stays a raw int, with no mapping to names in this class.
     */
    private int type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
