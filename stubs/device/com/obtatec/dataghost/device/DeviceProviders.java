package com.obtatec.dataghost.device;

import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's own providers: registers one DeviceProvider for each authority the data
 * layer reads and writes (contacts, SMS, call log, calendar, media). Call it once per test (and at
 * the start) before the app touches them.
 */
public class DeviceProviders {
    private static final String[] AUTHORITIES = { ContactsContract.AUTHORITY, Telephony.Sms.CONTENT_URI.getAuthority(),
            CallLog.AUTHORITY, CalendarContract.AUTHORITY, MediaStore.AUTHORITY };

    public static void install() {
        for (String authority : AUTHORITIES) {
            Robolectric.buildContentProvider(DeviceProvider.class).create(authority);
        }
    }
}
