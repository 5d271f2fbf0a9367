/*
 * Plays the new phone in PrivateDataTest with the private-space property set to true. It answers
 * the private-space password screen twice, first cancelled and then accepted. It then waits for
 * the restore and checks that the private image and call tables hold the sent photo and call,
 * while the ordinary image table stays empty.
 */
package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.MediaStore;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.data.privatedata.encrypt.FileCryptSDK;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/** The new phone's side of PrivateDataTest, run by Phone.peer in its own JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateDataScenarios {

    @Test
    public void verifyThenReceivePrivateData() throws Exception {
        ContentResolver resolver = TwoPhones.phone(TwoPhones.NEW).getContentResolver();
        // Set before launch, so the property already reads true when the app starts.
        ShadowSystemProperties.override("ro.encryptionspace.enabled", "true");
        Activity find = TwoPhones.join(Phone.launch(""));
        // The cancelled answer pairs with the old phone's first attempt, which ends with no send;
        // the accepted one lets the second attempt through.
        TwoPhones.answerPassword(find, Activity.RESULT_CANCELED);
        TwoPhones.answerPassword(find, Activity.RESULT_OK);
        TwoPhones.received(find);

        try (Cursor photo = resolver.query(FileCryptSDK.getPrivateUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            assertEquals(1, photo.getCount());
            photo.moveToFirst();
            // The photo must arrive with its full byte length, not just as a row.
            assertEquals(PrivateDataTest.PHOTO_SIZE, new File(photo.getString(0)).length());
        }
        try (Cursor call = resolver.query(FileCryptSDK.getPrivateUri(CallLog.Calls.CONTENT_URI),
                new String[] { CallLog.Calls.NUMBER }, null, null, null)) {
            assertTrue(call.moveToFirst());
            assertEquals(PrivateDataTest.CALLER, call.getString(0));
        }
        // The ordinary image table stays empty, so the received photo went only into the private
        // store.
        try (Cursor open = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, open.getCount());
        }
    }
}
