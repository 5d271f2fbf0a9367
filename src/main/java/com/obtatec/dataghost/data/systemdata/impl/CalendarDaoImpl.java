/*
 * Reads calendar events into CalendarEntity records and writes them back through the calendar
 * provider. buildEntity turns each cursor row it is handed into an entity. getEntityList parses
 * stored JSON into entities. buildInsertOperations appends one insert per entity to the list the
 * caller passes in.
 */
package com.obtatec.dataghost.data.systemdata.impl;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.entity.CalendarEntity;
import com.obtatec.dataghost.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CalendarDaoImpl extends SystemDataDao {
    /**
     * Restored events go to the phone's first (local) calendar.
     */
    private static final long CALENDAR_ID = 1;
    private static CalendarDaoImpl instance = null;

    private CalendarDaoImpl() {
    }

    /**
     * Synchronized so two threads making the first call cannot both see null and each create an
     * instance; the private constructor leaves this as the only way to get one.
     */
    public static synchronized CalendarDaoImpl getInstance() {
        if (instance == null) {
            instance = new CalendarDaoImpl();
        }
        return instance;
    }

    @Override
    protected Uri getWriteContentUri() {
        return CalendarContract.Events.CONTENT_URI;
    }

    @Override
    public DataType getDataType() {
        return DataType.CALENDAR;
    }

    @Override
    public Object getID() {
        return "calendar";
    }

    @Override
    public IEntity buildEntity(Cursor cursor) {
        CalendarEntity event = new CalendarEntity();
        // Columns are looked up by name, so the cursor's projection must include title, start, end
        // and location; start and end stay the provider's epoch-millisecond longs.
        event.setTitle(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
        event.setDtstart(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
        event.setDtend(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND)));
        event.setLocation(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)));
        return event;
    }

    @Override
    public List<IEntity> getEntityList(String content) throws Exception {
        // Jackson yields a List<CalendarEntity>, which is copied into a new ArrayList<IEntity>
        // because a generic list of the subtype is not a list of the interface type; a parse
        // failure leaves through the declared exception.
        return new ArrayList<IEntity>(CommonUtil.getObjectMapper().readValue(content,
                new TypeReference<List<CalendarEntity>>() {
                }));
    }

    /**
     * The provider takes an event only with its calendar and time zone.
     */
    @Override
    protected void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops) {
        CalendarEntity event = (CalendarEntity) entity;
        // The time zone is the device's current default, not one stored with the event, so an
        // event restored on a phone set to another zone gets that phone's zone id.
        ops.add(ContentProviderOperation.newInsert(getWriteContentUri())
                .withValue(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID)
                .withValue(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID())
                .withValue(CalendarContract.Events.TITLE, event.getTitle())
                .withValue(CalendarContract.Events.DTSTART, event.getDtstart())
                .withValue(CalendarContract.Events.DTEND, event.getDtend())
                .withValue(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .build());
    }
}
