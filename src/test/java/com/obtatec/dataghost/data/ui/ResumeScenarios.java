package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.RegisterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The new phone's side of ResumeTest, run by Phone.peer in its own JVM each time it connects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeScenarios {

    /** The phone switches off as the data starts to come in. */
    @Test
    public void switchOffWhileReceiving() throws Exception {
        TwoPhones.phone(TwoPhones.NEW);
        TwoPhones.join(Phone.launch(""));
        RegisterManager.getInstance().registerListeners(Collections.<IMessage>singletonList(
                ExMessage.RECEIVE_DATA_ACTIVITY_START), (message, data) -> Runtime.getRuntime().halt(0));
        Phone.until("switched off", TwoPhones.WAIT, () -> false);
    }

    /** Back on, it connects again and gets the photos it did not get: the last ones of the send. */
    @Test
    public void receiveTheRest() throws Exception {
        TwoPhones.phone(TwoPhones.NEW);
        Activity received = TwoPhones.received(TwoPhones.join(Phone.launch("")));
        List<String> names = new ArrayList<String>();
        try (Cursor photos = received.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null)) {
            while (photos.moveToNext()) {
                names.add(photos.getString(0));
            }
        }
        assertTrue(names.size() > 0);
        int first = ResumeTest.PHOTOS - names.size();
        for (int i = first; i < ResumeTest.PHOTOS; i++) {
            assertTrue(names + " lacks photo" + i, names.contains("photo" + i + ".jpg"));
        }
    }
}
