/*
 * A plain bean that the JSON mapper fills and reads through its getters and setters, one pair per
 * field. Unset fields stay null or 0.
 */
package com.obtatec.dataghost.data.systemdata.entity;

import com.obtatec.dataghost.data.systemdata.IEntity;

/**
 * One calendar event: title, start and end time and place.
 */
public class CalendarEntity implements IEntity {
    private String title;
    /**
     * Start and end are plain longs, with no time conversion in this class.
     */
    private long dtstart;
    private long dtend;
    private String location;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
