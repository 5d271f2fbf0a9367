package com.obtatec.dataghost.data.privatedata.impl;

import android.content.ContentProviderResult;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;
import com.obtatec.dataghost.data.systemdata.impl.ContactDaoImpl;

/**
 * Contacts of the private space: read through the private view, and restored contacts are moved
 * into the private space.
 */
public class PrivateContactDaoImpl extends ContactDaoImpl {

    @Override
    protected Uri getReadContentUri() {
        return FileCryptSDK.getPrivateUri(getWriteContentUri());
    }

    @Override
    public DataType getDataType() {
        return DataType.PRIVATE_CONTACT;
    }

    @Override
    public Object getID() {
        return "private_contact";
    }

    /**
     * Only the raw contacts carry the flag, not their data rows.
     */
    @Override
    public void handleBatchInsertResult(ContentProviderResult[] results) {
        String rawContactsPath = RawContacts.CONTENT_URI.getPath();
        for (ContentProviderResult result : results) {
            if (result.uri.getPath().startsWith(rawContactsPath)) {
                FileCryptSDK.encrypt(result.uri);
            }
        }
    }
}
