/*
 * Reads call-log rows into CallEntity records and restores each one as a single insert into the
 * call log provider, after stored JSON is parsed back into entities. Unlike the calendar and Wi-Fi
 * DAOs it is not a singleton; its implicit constructor is public.
 */
package com.obtatec.dataghost.data.systemdata.impl;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.entity.CallEntity;
import com.obtatec.dataghost.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CallDaoImpl extends SystemDataDao {

    @Override
    protected Uri getWriteContentUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    public DataType getDataType() {
        return DataType.CALL;
    }

    @Override
    public Object getID() {
        return "call";
    }

    @Override
    public IEntity buildEntity(Cursor cursor) {
        CallEntity call = new CallEntity();
        // Number, date, duration and type are read by column name: the date in epoch milliseconds,
        // the duration in seconds and the type as a CallLog.Calls type code, all copied unchanged.
        call.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
        call.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
        call.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
        call.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
        return call;
    }

    @Override
    public List<IEntity> getEntityList(String content) throws Exception {
        // The parsed List<CallEntity> is copied into an ArrayList<IEntity> since the generic types
        // do not convert directly.
        return new ArrayList<IEntity>(CommonUtil.getObjectMapper().readValue(content,
                new TypeReference<List<CallEntity>>() {
                }));
    }

    @Override
    protected void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops) {
        CallEntity call = (CallEntity) entity;
        // Only the four fields buildEntity reads are written, so a call that is read and then
        // restored keeps those and nothing else.
        ops.add(ContentProviderOperation.newInsert(getWriteContentUri())
                .withValue(CallLog.Calls.NUMBER, call.getNumber())
                .withValue(CallLog.Calls.DATE, call.getDate())
                .withValue(CallLog.Calls.DURATION, call.getDuration())
                .withValue(CallLog.Calls.TYPE, call.getType())
                .build());
    }
}
