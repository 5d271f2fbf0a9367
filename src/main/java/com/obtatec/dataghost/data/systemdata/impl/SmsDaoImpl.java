/*
 * Reads SMS rows into SmsEntity records and restores each one as a single insert into the SMS
 * provider, after stored JSON is parsed back into entities.
 */
package com.obtatec.dataghost.data.systemdata.impl;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.entity.SmsEntity;
import com.obtatec.dataghost.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsDaoImpl extends SystemDataDao {

    @Override
    protected Uri getWriteContentUri() {
        return Telephony.Sms.CONTENT_URI;
    }

    @Override
    public DataType getDataType() {
        return DataType.SMS;
    }

    @Override
    public Object getID() {
        return "sms";
    }

    @Override
    public IEntity buildEntity(Cursor cursor) {
        SmsEntity sms = new SmsEntity();
        // Address, body, date, type and read flag are taken by column name; the date is epoch
        // milliseconds, and type and read stay the provider's integer codes, copied unchanged.
        sms.setAddress(cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS)));
        sms.setBody(cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY)));
        sms.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)));
        sms.setType(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE)));
        sms.setRead(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.READ)));
        return sms;
    }

    @Override
    public List<IEntity> getEntityList(String content) throws Exception {
        // The parsed List<SmsEntity> is copied into an ArrayList<IEntity> since the generic types
        // do not convert directly; parse errors propagate.
        return new ArrayList<IEntity>(CommonUtil.getObjectMapper().readValue(content,
                new TypeReference<List<SmsEntity>>() {
                }));
    }

    @Override
    protected void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops) {
        SmsEntity sms = (SmsEntity) entity;
        // Writes back exactly the five fields buildEntity read, so a restored message keeps its
        // direction and read state as well as its text and time.
        ops.add(ContentProviderOperation.newInsert(getWriteContentUri())
                .withValue(Telephony.Sms.ADDRESS, sms.getAddress())
                .withValue(Telephony.Sms.BODY, sms.getBody())
                .withValue(Telephony.Sms.DATE, sms.getDate())
                .withValue(Telephony.Sms.TYPE, sms.getType())
                .withValue(Telephony.Sms.READ, sms.getRead())
                .build());
    }
}
