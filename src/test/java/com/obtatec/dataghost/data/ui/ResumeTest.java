/*
 * Drives the old phone through a photo send that the new phone breaks off, and then its
 * resumption. Twenty photos are written and indexed, selected through the photo tile and sent. The
 * first peer halts its JVM as receiving starts, so this side waits for the disconnect text and a
 * SEND_DATA_FAILED message, then dismisses the failure dialog. A second peer connects, and yes on
 * the offer to select again must restore a count and size for part of the photos. That send must
 * finish.
 */
package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.RegisterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A send of photos from the old phone (this JVM) breaks off midway, as the new phone
 * (ResumeScenarios) switches off; when the same new phone connects again, the picker offers the
 * unfinished selection, selects it again on yes, and sends the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResumeTest {
    /**
     * Read by the peer, which expects photo0.jpg to photo19.jpg and checks that it holds the tail
     * of that range.
     */
    static final int PHOTOS = 20;
    static final int PHOTO_SIZE = 1000000;
    /**
     * Index of the photo tile among the picker grid's children.
     */
    private static final int PHOTO_TILE = 4;
    private Process peer;

    @After
    public void stopPeer() {
        TwoPhones.stop(peer);
    }

    @Test
    public void anUnfinishedSendIsOfferedAgainOnTheNextConnect() throws Exception {
        ContentResolver resolver = TwoPhones.phone(TwoPhones.OLD).getContentResolver();
        // Each photo is a file of 1,000,000 zero bytes plus a media row pointing at it, 20,000,000
        // bytes in all.
        for (int i = 0; i < PHOTOS; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + i + ".jpg");
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[PHOTO_SIZE]);
            }
            ContentValues image = new ContentValues();
            image.put(MediaStore.MediaColumns.DATA, photo.getPath());
            image.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
            image.put(MediaStore.MediaColumns.SIZE, photo.length());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        Activity wait = TwoPhones.waitScreen(Phone.launch(""));
        peer = Phone.peer(ResumeScenarios.class, "switchOffWhileReceiving");
        // Registered before the send starts, so the failure message cannot arrive before the latch
        // is listening.
        CountDownLatch givenUp = new CountDownLatch(1);
        RegisterManager.getInstance().registerListeners(Collections.<IMessage>singletonList(ExMessage.SEND_DATA_FAILED),
                (message, data) -> givenUp.countDown());
        Activity picker = TwoPhones.accept(wait);
        GridView grid = picker.findViewById(R.id.data_gv);
        grid.getChildAt(PHOTO_TILE).performClick();
        Phone.until("photos ticked", TwoPhones.WAIT, () -> !"0.0".equals(AppsTest.text(picker, R.id.total_size)));
        picker.findViewById(R.id.sendBtn).performClick();
        Phone.until("send screen", TwoPhones.WAIT, () -> shadowOf(picker).peekNextStartedActivity() != null);
        Activity send = Phone.next(picker);
        // The disconnect text shows once the peer's halt cuts the link mid-receive.
        Phone.until("the new phone is gone", TwoPhones.WAIT, () -> Phone.visibleText(send)
                .contains(send.getString(R.string.transfer_disconnected)));
        Phone.await(peer, "switchOffWhileReceiving");
        Phone.until("the send given up", TwoPhones.WAIT, () -> givenUp.getCount() == 0);
        // Dismisses the failure dialog with its negative button; the next screen started from the
        // send screen is where the second round begins.
        TwoPhones.no();

        wait = TwoPhones.waitScreen(Phone.next(send));
        // A fresh peer JVM plays the same new phone connecting again; peer is reassigned, so
        // stopPeer kills this one.
        peer = Phone.peer(ResumeScenarios.class, "receiveTheRest");
        Activity again = TwoPhones.accept(wait);
        Phone.until("record dialog", TwoPhones.WAIT, () -> Phone.visibleText(again)
                .contains(again.getString(R.string.is_retry_select_data)));
        // Yes on the offer restores the unfinished selection, and the dialog closing marks that
        // step as done.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton).performClick();
        Phone.until("selection restored", TwoPhones.WAIT, () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        int left = DaoFactory.getSelectedData().getSelectedCount(DataType.IMAGE);
        // At least 1 and at most 20 photos may remain selected, depending on how far the first
        // send got.
        assertTrue(left > 0 && left <= PHOTOS);
        GridView tiles = again.findViewById(R.id.data_gv);
        Phone.until("restored count", TwoPhones.WAIT, () -> String.valueOf(left)
                .equals(((TextView) tiles.getChildAt(PHOTO_TILE).findViewById(R.id.count)).getText().toString()));
        // left * PHOTO_SIZE is computed in int, which holds while PHOTOS * PHOTO_SIZE stays below
        // 2^31. With left = 5: 5,000,000 × 10 / 1,048,576 ≈ 47.7, which rounds to 48 and shows as
        // 4.8.
        assertEquals(String.valueOf(Math.round(left * PHOTO_SIZE * 10.0 / (1024 * 1024)) / 10.0),
                AppsTest.text(again, R.id.total_size));
        Phone.picture(again, new File("target/resume-picker.png"));
        again.findViewById(R.id.sendBtn).performClick();
        Phone.until("send screen", TwoPhones.WAIT, () -> shadowOf(again).peekNextStartedActivity() != null);
        Activity rest = Phone.next(again);
        Phone.until("sent", TwoPhones.WAIT, () -> AppsTest.text(rest, R.id.phone_status_tv)
                .startsWith(rest.getString(R.string.data_send_success)));
        Phone.await(peer, "receiveTheRest");
    }
}
