/*
 * Reads each raw contact with its name, phone numbers and e-mail addresses, and restores a contact
 * as a raw contact insert followed by data-row inserts that refer back to it. buildEntity runs one
 * extra Data query for each raw contact row. buildInsertOperations appends to a list the caller
 * may already have filled, so the positions it records are absolute indices in that list.
 */
package com.obtatec.dataghost.data.systemdata.impl;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.SystemDataDao;
import com.obtatec.dataghost.data.systemdata.entity.ContactEntity;
import com.obtatec.dataghost.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts are read per raw contact, with its name, phone and e-mail data rows.
 */
public class ContactDaoImpl extends SystemDataDao {

    @Override
    protected Uri getWriteContentUri() {
        return RawContacts.CONTENT_URI;
    }

    @Override
    public DataType getDataType() {
        return DataType.CONTACT;
    }

    @Override
    public Object getID() {
        return "contact";
    }

    @Override
    public IEntity buildEntity(Cursor cursor) {
        ContactEntity contact = new ContactEntity();
        String rawContactId = cursor.getString(cursor.getColumnIndex(RawContacts._ID));
        // The projection holds only mime type and DATA1, so index 0 is the kind and index 1 the
        // value: the display name for a name row, the number for a phone row, the address for an
        // e-mail row.
        Cursor data = getResolver().query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1 },
                Data.RAW_CONTACT_ID + "=?", new String[] { rawContactId }, null);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // If a raw contact has several name rows the last one read wins; rows of
                        // other mime types are ignored.
                        contact.setName(data.getString(1));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.getNumbers().add(data.getString(1));
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.getEmails().add(data.getString(1));
                    }
                }
            } finally {
                // Closed in finally so the per-contact cursor is released even when reading a row
                // throws; a null cursor leaves the contact with nothing set here.
                data.close();
            }
        }
        return contact;
    }

    @Override
    public List<IEntity> getEntityList(String content) throws Exception {
        return new ArrayList<IEntity>(CommonUtil.getObjectMapper().readValue(content,
                new TypeReference<List<ContactEntity>>() {
                }));
    }

    /**
     * A raw contact without account, then its data rows pointing back at it.
     */
    @Override
    protected void buildInsertOperations(IEntity entity, List<ContentProviderOperation> ops) {
        ContactEntity contact = (ContactEntity) entity;
        // Taken before the add, this is the index the raw contact insert will have. Example: with
        // 4 operations already queued, the raw contact is op 4, and a contact with one number and
        // one e-mail adds ops 5 to 7 (name, number, e-mail), all pointing at op 4.
        int rawContactIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(getWriteContentUri())
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row is added even when the name is null, and then its DATA1 is null.
        addData(ops, rawContactIndex, StructuredName.CONTENT_ITEM_TYPE, contact.getName());
        for (String number : contact.getNumbers()) {
            addData(ops, rawContactIndex, Phone.CONTENT_ITEM_TYPE, number);
        }
        for (String email : contact.getEmails()) {
            addData(ops, rawContactIndex, Email.CONTENT_ITEM_TYPE, email);
        }
    }

    private void addData(List<ContentProviderOperation> ops, int rawContactIndex, String mimeType, String value) {
        // The back reference fills RAW_CONTACT_ID with the id produced by the operation at
        // rawContactIndex when the batch is applied, so these operations must stay in the same
        // batch and order as that insert.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(Data.DATA1, value)
                .build());
    }
}
