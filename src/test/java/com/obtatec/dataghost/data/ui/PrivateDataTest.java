/*
 * Drives the old phone through a private-data send that needs the new phone's approval. A password
 * flag, one photo and one call are written as private entries before launch. The first attempt
 * ticks the private tile and sends from the picker; after this phone's password answer, a waiting
 * screen shows and must close with no send screen following, because the peer cancels. The second
 * attempt opens the private list, selects everything and sends from there. This time the waiting
 * screen closes, the send screen reports success, and the peer checks what arrived.
 */
package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.exchange.ui.nat.NatSendDataActivity;
import com.obtatec.dataghost.exchange.ui.nat.NatSetPasswordWaitActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The old phone (this JVM), whose private space has a password, sends its private data; the
 * new phone (PrivateDataScenarios) verifies the password first. A refused verification sends
 * nothing; after an accepted one the private data moves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateDataTest {
    /**
     * Shared with the peer, which compares the received file's length and the call's number
     * against these.
     */
    static final int PHOTO_SIZE = 200000;
    static final String CALLER = "5550100";
    /**
     * Index of the private-data tile among the picker grid's children.
     */
    private static final int PRIVATE_TILE = 10;
    private Process peer;

    @After
    public void stopPeer() {
        TwoPhones.stop(peer);
    }

    @Test
    public void privateDataMovesOnlyAfterTheNewPhoneVerifies() throws Exception {
        Context app = TwoPhones.phone(TwoPhones.OLD);
        privateSpace(app.getContentResolver());
        Activity wait = TwoPhones.waitScreen(Phone.launch(""));
        peer = Phone.peer(PrivateDataScenarios.class, "verifyThenReceivePrivateData");
        Activity picker = TwoPhones.accept(wait);
        GridView grid = picker.findViewById(R.id.data_gv);

        grid.getChildAt(PRIVATE_TILE).findViewById(R.id.select_cb).performClick();
        // Ticking the tile's checkbox moves the total size off 0.0 once the private entries are
        // counted.
        Phone.until("private data ticked", TwoPhones.WAIT, () -> !"0.0".equals(AppsTest.text(picker, R.id.total_size)));
        // A one-second pause, so the send tap is not merged with the checkbox tap.
        TwoPhones.moment();
        picker.findViewById(R.id.sendBtn).performClick();
        // The dialog in front must offer verify_and_send. Yes confirms it, then this phone's
        // private-space password is answered OK before the new phone is asked.
        assertTrue(Phone.visibleText(picker).contains(app.getString(R.string.verify_and_send)));
        TwoPhones.yes();
        TwoPhones.answerPassword(picker, Activity.RESULT_OK);
        Activity verifying = Phone.next(picker);
        assertTrue(verifying instanceof NatSetPasswordWaitActivity);
        Phone.picture(verifying, new File("target/private-wait.png"));
        // The peer cancels its first password screen, which closes this waiting screen.
        Phone.until("the new phone refuses", TwoPhones.WAIT, verifying::isFinishing);
        Phone.back(verifying, picker);
        // After the refusal nothing new is started and the picker stays open.
        assertNull(shadowOf(picker).peekNextStartedActivity());
        assertFalse(picker.isFinishing());

        // Tapping the tile itself, not its checkbox, opens the list of private categories, and all
        // five must be shown.
        grid.getChildAt(PRIVATE_TILE).performClick();
        Activity privateData = Phone.next(picker);
        for (int name : new int[] { R.string.private_contact, R.string.private_sms, R.string.private_call,
                R.string.private_photo, R.string.private_file }) {
            assertTrue(Phone.visibleText(privateData).contains(app.getString(name)));
        }
        privateData.findViewById(R.id.select_action_bar_cb).performClick();
        Phone.idle();
        Phone.picture(privateData, new File("target/private-data.png"));
        TwoPhones.moment();
        privateData.findViewById(R.id.private_sendBtn).performClick();
        verifying = Phone.next(privateData);
        // The peer accepts this time; once the waiting screen closes, the send screen is the next
        // one started from the private list.
        Phone.until("the new phone verifies", TwoPhones.WAIT, verifying::isFinishing);
        Phone.back(verifying, privateData);
        Activity send = Phone.next(privateData);
        assertTrue(send instanceof NatSendDataActivity);
        Phone.until("sent", TwoPhones.WAIT, () -> AppsTest.text(send, R.id.phone_status_tv)
                .startsWith(send.getString(R.string.data_send_success)));
        Phone.await(peer, "verifyThenReceivePrivateData");
    }

    /** The private space as its app keeps it: a password, a photo and a call moved into it. */
    private static void privateSpace(ContentResolver resolver) throws Exception {
        // Written before launch, so the app finds the flag already set when it starts.
        Settings.Secure.putInt(resolver, "encrypt_dialcode_exist", 1);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/secret.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[PHOTO_SIZE]);
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DATA, photo.getPath());
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        image.put(MediaStore.MediaColumns.SIZE, photo.length());
        // Both rows carry an extra encrypt column set to 1, which is the only thing that sets them
        // apart from an ordinary photo and call here.
        image.put("encrypt", 1);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, CALLER);
        call.put(CallLog.Calls.DATE, 1000L);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put("encrypt", 1);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
    }
}
