/*
 * Drives each phone of a two-phone transfer through its screens under Robolectric, one scenario
 * per test method; each scenario runs in a process of its own, started through Phone.peer. An
 * old-phone scenario sets up the phone and its data, opens the wait screen, and only then starts
 * the matching new-phone scenario. It then steps through its own side and finally waits on that
 * peer with Phone.await. A new-phone scenario fakes the Wi-Fi scan result that names the old
 * phone, joins it, and checks what arrives. The newPhone field holds the started peer so that the
 * @After hook can kill it even when an assertion fails first.
 */
package com.obtatec.dataghost.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.ui.AppsTest;
import com.obtatec.dataghost.data.ui.component.ApkDataManager;
import com.obtatec.dataghost.data.ui.nat.NatAppShowActivity;
import com.obtatec.dataghost.data.ui.nat.NatPrivateDataActivity;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.ui.nat.NatEntranceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * One phone each, run by TransferTest through Phone.peer: the old phone (its user accepts the new
 * phone, ticks Contacts and Photos and sends) and the new phone (its user joins the old phone
 * the scan finds), each driven from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferScenarios {
    /**
     * Device name given to the old phone; receiveScreen builds the faked hotspot SSID from it and
     * waits for it in the find list, so both sides must keep the same value.
     */
    private static final String OLD = "OldPhone";
    /**
     * Screenshots from Phone.picture land here, one file per screen.
     */
    private static final File PICTURES = new File("target/pictures");

    @Test
    public void oldPhoneSends() throws Exception {
        // The 300000-byte photo is the size that newPhoneReceives later checks on the restored
        // file.
        Activity send = send("newPhoneReceives", 300000);
        TextView status = send.findViewById(R.id.phone_status_tv);
        Phone.until("sent", 60000, () -> status.getText().toString().startsWith(send.getString(R.string.data_send_success)));
        assertTrue(Phone.visibleText(send).contains(send.getString(R.string.send_data_completed)));
        Phone.picture(send, new File(PICTURES, "send.png"));
        // Once the send has succeeded, navi_bt goes straight back to the entrance with no
        // confirmation dialog.
        send.findViewById(R.id.navi_bt).performClick();
        assertEquals(NatEntranceActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        // Returns only after the peer's newPhoneReceives has finished, so this test waits for the
        // restore checks on the new phone.
        Phone.await(newPhone, "newPhoneReceives");
    }

    @Test
    public void newPhoneReceives() throws Exception {
        Activity receive = receiveScreen();
        TextView status = receive.findViewById(R.id.phone_status_tv);
        // continue_bt is pressed only after the status reads exactly all_receive_complete.
        Phone.until("restored", 120000, () -> status.getText().toString().equals(receive.getString(R.string.all_receive_complete)));
        receive.findViewById(R.id.continue_bt).performClick();
        Phone.idle();
        Phone.picture(receive, new File(PICTURES, "receive.png"));
        // The single StructuredName row must carry the "Ann" that send inserted on the old phone.
        Cursor name = receive.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.DATA1},
                Data.MIMETYPE + "=?", new String[] {StructuredName.CONTENT_ITEM_TYPE}, null);
        assertTrue(name.moveToFirst());
        assertEquals("Ann", name.getString(0));
        Cursor photo = receive.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(photo.moveToFirst());
        // The restored file must keep the full photoSize of 300000 bytes that oldPhoneSends asked
        // for.
        assertEquals(300000, new File(photo.getString(0)).length());
    }

    @Test
    public void oldPhoneCancels() throws Exception {
        // 1L << 30 is 1073741824 bytes, far more than the 300000 of the success case, so the send
        // is still running when navi_bt is pressed.
        Activity send = send("newPhoneSeesCancel", 1L << 30);
        TextView status = send.findViewById(R.id.phone_status_tv);
        Phone.until("sending", 60000, () -> status.getText().toString().startsWith(send.getString(R.string.sending_data)));
        // During sending, navi_bt opens a confirmation dialog, and tapping sure there is what
        // leaves the screen.
        send.findViewById(R.id.navi_bt).performClick();
        tap(send.getString(R.string.sure));
        assertEquals(NatEntranceActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        Phone.await(newPhone, "newPhoneSeesCancel");
    }

    @Test
    public void newPhoneSeesCancel() throws Exception {
        Activity receive = receiveScreen();
        // Waits for the notice that the other phone cancelled, then confirms it, which must return
        // to the entrance.
        Phone.until("failure", 120000, () -> Phone.visibleText(receive).contains(receive.getString(R.string.opposite_cancel_exchange)));
        tap(receive.getString(R.string.sure));
        assertEquals(NatEntranceActivity.class.getName(), shadowOf(receive).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Old phone with a newer app, its package padded to 30 MB: the new phone, older, is refused
     * and gets this package.
     */
    @Test
    public void newerOldPhoneSendsItsApp() throws Exception {
        // Names the phone OLD and mounts storage before the package info is changed.
        phone(OLD);
        Context app = Phone.boot();
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // versionCode 2 makes this phone's app newer than the unchanged app on the peer.
        self.versionCode = 2;
        File padded = new File(app.getCacheDir(), "padded.apk");
        // Copies every entry of the installed package into padded.apk, recompressed with the
        // default method, then appends one stored entry of 30 << 20 = 31457280 seeded random
        // bytes.
        try (ZipFile apk = new ZipFile(self.applicationInfo.sourceDir);
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(padded))) {
            for (ZipEntry entry : Collections.list(apk.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                apk.getInputStream(entry).transferTo(out);
            }
            byte[] pad = new byte[30 << 20];
            new Random(1).nextBytes(pad);
            CRC32 crc = new CRC32();
            crc.update(pad);
            ZipEntry stored = new ZipEntry("assets/pad");
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream rejects it.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(pad.length);
            stored.setCrc(crc.getValue());
            out.putNextEntry(stored);
            out.write(pad);
        }
        // From here on the app reports the padded copy as its package file, which is what the peer
        // must end up holding.
        self.applicationInfo.sourceDir = padded.getPath();

        // No contacts or photos are seeded, so the peer's receive is driven by the version
        // difference and the package alone.
        waitScreen();
        newPhone = Phone.peer(TransferScenarios.class, "olderNewPhoneGetsTheUpgrade");
        Phone.await(newPhone, "olderNewPhoneGetsTheUpgrade");
    }

    /**
     * New phone with the older app: refused, it receives the newer package without a failure, the
     * receive held at its first progress until the screen has shown it.
     */
    @Test
    public void olderNewPhoneGetsTheUpgrade() throws Exception {
        CountDownLatch shown = new CountDownLatch(1);
        AtomicInteger updates = new AtomicInteger();
        // Counter trace: RECEIVE_DATA_ACTIVITY_START sets it to 1. The next progress update sees
        // 1, moves it to 2 and blocks its thread on the latch for up to 60 s. Later updates see 2
        // or more, only count, and pass. Updates that arrive before the start see 0 and are
        // ignored.
        MessageListener hold = (message, data) -> {
            if (message == ExMessage.RECEIVE_DATA_ACTIVITY_START) {
                updates.set(1);
            } else if (updates.get() > 0 && updates.getAndIncrement() == 1) {
                try {
                    shown.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread that delivered the message still
                    // sees the interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        };
        RegisterManager.getInstance().registerListeners(Arrays.<IMessage>asList(
                ExMessage.RECEIVE_DATA_ACTIVITY_START, ExMessage.RECEIVE_DATA_PROCESS_UPDATE), hold);
        Activity receive = receiveScreen();
        String failed = receive.getString(R.string.send_receive_fail_alert);
        TextView status = receive.findViewById(R.id.phone_status_tv);
        // updates > 1 means the first progress update has arrived and is now held, so the screen
        // is checked while frozen on that first progress.
        Phone.until("receiving", 60000, () -> updates.get() > 1
                && status.getText().toString().startsWith(receive.getString(R.string.is_receiving_data)));
        assertFalse(Phone.visibleText(receive).contains(failed));
        // Releases the held update; the receive can only run on to completion after this.
        shown.countDown();
        Phone.until("restored", 120000, () -> status.getText().toString().equals(receive.getString(R.string.all_receive_complete)));
        // Checked again at the end, since the fail alert could also appear after the first
        // progress.
        assertFalse(Phone.visibleText(receive).contains(failed));

        receive.findViewById(R.id.continue_bt).performClick();
        ListView details = receive.findViewById(R.id.receive_details_lv);
        // AppsTest.row gives null until the details list has a row titled app, hence the wait
        // before the click.
        Phone.until("details", 20000, () -> AppsTest.row(details, receive.getString(R.string.app)) != null);
        View appRow = AppsTest.row(details, receive.getString(R.string.app));
        details.performItemClick(appRow, details.getPositionForView(appRow), 0);
        Activity manager = Phone.next(receive);
        ListView apks = manager.findViewById(R.id.apk_listview);
        Phone.until("the newer app listed", 20000, () -> apks.getChildCount() == 1);
        // Only the padded package passes this check: the one listed package file must be larger
        // than 30 << 20 bytes.
        assertTrue(new File(new ApkDataManager().getAppPreferenceInfos().get(0).getApkPath()).length() > 30 << 20);
    }

    /**
     * Peer process set by send or newerOldPhoneSendsItsApp; it stays null in the new-phone
     * scenarios, so the hook below does nothing there.
     */
    private Process newPhone;

    @After
    public void newPhoneEnds() {
        if (newPhone != null) {
            // Kills the peer even when the test failed before Phone.await.
            newPhone.destroyForcibly();
        }
    }

    /** This phone as named, its storage mounted and with room; its log goes to its peer log. */
    private static ContentResolver phone(String name) {
        // Robolectric's log goes to standard output, which the class comment routes to the peer
        // log.
        ShadowLog.stream = System.out;
        ContentResolver resolver = Phone.boot().getContentResolver();
        // This device name is what the other phone sees, as in the SSID that receiveScreen fakes
        // from OLD.
        Settings.Global.putString(resolver, Settings.Global.DEVICE_NAME, name);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000000 blocks for external storage, with 900000 free and 900000 available, so
        // the app finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
        return resolver;
    }

    /** Taps the button with this text on the screen's dialog in front. */
    private static void tap(String text) {
        // Idles first so that a dialog opened by the last click is already showing.
        Phone.idle();
        // Looks only at the latest dialog and tries its positive button before its negative one.
        // If neither button's text matches, the test fails with an AssertionError.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                // Idles again so the click's effects have run before the caller goes on.
                Phone.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Old phone with a contact and a photo of photoSize bytes: waits for the new phone (started
     * once the hotspot is up), accepts it, ticks Contacts and Photos and sends. Returns the send screen.
     */
    private Activity send(String newPhoneScenario, long photoSize) throws Exception {
        ContentResolver resolver = phone(OLD);
        Uri contact = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
        ContentValues name = new ContentValues();
        // The raw contact's id is the last segment of the uri returned by the insert.
        name.put(Data.RAW_CONTACT_ID, Long.parseLong(contact.getLastPathSegment()));
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(Data.DATA1, "Ann");
        resolver.insert(Data.CONTENT_URI, name);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(photo, "rw")) {
            // setLength sizes the file to photoSize without writing any content.
            out.setLength(photoSize);
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DATA, photo.getPath());
        image.put(MediaStore.MediaColumns.SIZE, photoSize);
        // The media row gives the file's path and size; the picker's photo count of 1 and the
        // restore check come from this row.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        Activity wait = waitScreen();
        newPhone = Phone.peer(TransferScenarios.class, newPhoneScenario);
        // Waits up to 120000 ms for the new phone's connection request, then accepts it.
        Phone.until("new phone asks", 120000, () -> Phone.visibleText(wait).contains(wait.getString(R.string.request_connect)));
        Phone.picture(wait, new File(PICTURES, "wait.png"));
        tap(wait.getString(R.string.sure));
        Phone.until("picker", 20000, () -> shadowOf(wait).peekNextStartedActivity() != null);
        Activity picker = Phone.next(wait);
        GridView grid = picker.findViewById(R.id.data_gv);
        // Grid children by position, as the code uses them: 0 ticks contacts, 4 ticks photos and
        // shows their count, 8 opens NatAppShowActivity and 10 opens NatPrivateDataActivity.
        TextView photos = grid.getChildAt(4).findViewById(R.id.count);
        Phone.until("counts", 20000, () -> photos.getText().toString().equals("1"));
        grid.getChildAt(8).performClick();
        assertEquals(NatAppShowActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(10).performClick();
        assertEquals(NatPrivateDataActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        TextView size = picker.findViewById(R.id.total_size);
        grid.getChildAt(0).performClick();
        // With contacts alone the total reads 0.1, which is the reference for the photo toggling
        // below.
        Phone.until("contacts ticked", 20000, () -> size.getText().toString().equals("0.1"));
        // Toggles photos on, off and on again (tick 1 is the off pass). Each pass waits until the
        // total leaves 0.1 when on, or returns to it when off, so photos end ticked.
        for (int tick = 0; tick < 3; tick++) {
            boolean on = tick != 1;
            grid.getChildAt(4).performClick();
            Phone.until("photos ticked " + on, 20000, () -> size.getText().toString().equals("0.1") != on);
        }
        Phone.picture(picker, new File(PICTURES, "picker.png"));
        picker.findViewById(R.id.sendBtn).performClick();
        // The send screen starts asynchronously, so the test waits for the started activity before
        // taking it.
        Phone.until("send screen", 30000, () -> shadowOf(picker).peekNextStartedActivity() != null);
        return Phone.next(picker);
    }

    /** Old phone from the launcher: "this is the old phone", OK; returns the wait screen once its hotspot is up. */
    private static Activity waitScreen() {
        // Starts from the launcher entrance, chooses the old phone and confirms.
        Activity entrance = Phone.launch("");
        entrance.findViewById(R.id.i_am_old_mobile_bt).performClick();
        tap(entrance.getString(R.string.sure));
        Activity wait = Phone.next(entrance);
        TextView status = wait.findViewById(R.id.phone_status_tv);
        // The status reading connect_waiting_phone is taken as the hotspot being up; the callers
        // start the peer only after this returns.
        Phone.until("hotspot", 20000, () -> status.getText().toString().equals(wait.getString(R.string.connect_waiting_phone)));
        return wait;
    }

    /**
     * New phone: joins the old phone its scan finds, the hotspot showing up in the scan only
     * seconds after the search began; returns the receive screen it opens.
     */
    private static Activity receiveScreen() throws Exception {
        // The new phone's device name, set before its entrance starts.
        phone("NewPhone");
        Activity entrance = Phone.launch("");
        entrance.findViewById(R.id.i_am_new_mobile_bt).performClick();
        tap(entrance.getString(R.string.sure));
        Activity find = Phone.next(entrance);
        long searching = SystemClock.uptimeMillis();
        // Lets at least 6 s of uptime pass while the scan still finds nothing; the find screen
        // must still show that it is searching.
        Phone.until("searched 6 s", 30000, () -> SystemClock.uptimeMillis() > searching + 6000);
        assertTrue(Phone.visibleText(find).contains(find.getString(R.string.is_finding_old_mobile)));
        ScanResult hotspot = new ScanResult();
        // The SSID is the hotspot prefix plus OLD, which is the name the find list must then show.
        hotspot.SSID = AmiConstant.WIFI_AP_PREFIX + OLD;
        shadowOf((WifiManager) find.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(hotspot));
        Phone.until("old phone found", 30000, () -> Phone.visibleText(find).contains(OLD));
        Phone.picture(find, new File(PICTURES, "find.png"));
        ListView phones = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.find_phone_lv);
        // Picks the first, and only, phone in the found-phone list of the dialog that is in front.
        phones.performItemClick(phones.getChildAt(0), 0, 0);
        // Allows up to 120000 ms for the connection before the receive screen starts.
        Phone.until("receive screen", 120000, () -> shadowOf(find).peekNextStartedActivity() != null);
        return Phone.next(find);
    }
}
