/*
 * Drives the old phone's managers in this JVM while Phone.peer runs a NewPhoneScenarios method as
 * the new phone in a child process. Each test calls host first, then accept, then send. Each step
 * awaits the ExMessage that the managers dispatch before the next step runs. Results are read from
 * ModelManager's models and from the peer finishing its scenario. leave kills every peer and
 * clears hosting, so the next test boots a fresh phone.
 */
package com.obtatec.dataghost.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.mgr.ItemsDataManager;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.privatedata.model.PrivateDataUtils;
import com.obtatec.dataghost.data.transport.TransportManager;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.mgr.HostConnectManager;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.exchange.model.HostConnectStatus;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.SendStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.sdk.callback.IAmiFilterListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.util.AmiCommonUtil;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old phone (this JVM) hosts and sends, driven as its screens drive the managers; the new
 * phone is NewPhoneScenarios in another JVM (a third phone in a third one).
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * This is replaced partway through stopOnEitherPhoneReachesTheOther, so leave always closes
     * the listener that is current.
     */
    private Events events;
    /**
     * Index 0 is the peer started by host; index 1, when present, is the third phone.
     */
    private final List<Process> newPhones = new ArrayList<Process>();

    @Before
    public void oldPhone() {
        Phone.boot();
        events = Events.listen();
    }

    /** The user leaves: the old phone's hosting is cleared (its server and heartbeat end). */
    @After
    public void leave() {
        // Peers are killed even when the test failed midway, so no child process outlives the
        // test.
        for (Process newPhone : newPhones) {
            newPhone.destroyForcibly();
        }
        HostConnectManager.getInstance().clearHostInfo();
        // The next test boots only after this phone's hosting is cleared.
        events.await(ExMessage.S_AP_CLEARED);
        // RegisterManager is a singleton, so an unclosed listener would keep hearing later tests'
        // messages.
        events.close();
    }

    /** Connect, send and restore, with a file the new phone already holds and a package asked again. */
    @Test
    public void hostsAcceptsAndSendsFilesAndSystemData() throws Exception {
        // b.jpg is 1000 bytes, the same size as the file the new phone already holds; the call
        // with number 10086 is what that phone later checks it restored.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 70000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/b.jpg", 1000);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/c.mp3", 5000);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "10086");
        call.put(CallLog.Calls.DATE, 1000L);
        call.put(CallLog.Calls.DURATION, 60L);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        DataGhostApp.getConext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        Process newPhone = host("joinAndReceive");
        accept();
        send(DataType.IMAGE, DataType.MUSIC, DataType.CALL);
        events.await(ExMessage.SEND_DATA_SUCCESS);
        long sent = System.currentTimeMillis();
        Phone.await(newPhone, "joinAndReceive");
        // The broken package's request waited 10 s for the new phone's request; that wait must not
        // turn the finished send into a failed one.
        Thread.sleep(Math.max(0, sent + 11000 - System.currentTimeMillis()));
        assertEquals(SendStatus.SEND_SUCCESS, ModelManager.getSendModel().getSendStatus());
        // Three completed, one for each category passed to send.
        assertEquals(3, ModelManager.getSendModel().getCompleteCount());
        assertFalse(events.has(ExMessage.SEND_DATA_FAILED));
    }

    /** A third phone is refused while one is connected; the connected one vanishing is noticed. */
    @Test
    public void busyHostRefusesAnotherPhoneAndNoticesTheLostOne() throws Exception {
        Process newPhone = host("joinAndStay");
        accept();
        String ip = System.getProperty("device.ip", "127.0.0.1");
        System.setProperty("device.ip", ip.substring(0, ip.lastIndexOf('.') + 1)
                + (Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1)) + 1));
        try {
            newPhones.add(Phone.peer(NewPhoneScenarios.class, "refusedAsTheOldPhoneIsBusy"));
            Phone.await(newPhones.get(1), "refusedAsTheOldPhoneIsBusy");
        } finally {
            System.setProperty("device.ip", ip);
        }
        assertEquals(HostConnectStatus.CONNECTED, ModelManager.getHostConnectModel().getConnectStatus());
        // waitFor makes sure the peer is gone before waiting up to 30 s for the loss to be
        // noticed.
        newPhone.destroyForcibly().waitFor();
        events.await(ExMessage.CS_CONNECT_FAILED, 30000);
        assertEquals(AmiError.ConnectError.NetWork_Lost, ModelManager.getHostConnectModel().getConnectError());
    }

    /**
     * The new phone backs out once connected; it joins again and the old phone stops its send at
     * once, then stops hosting. Each stop reaches the other phone.
     */
    @Test
    public void stopOnEitherPhoneReachesTheOther() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/a.jpg", 1000);
        Process newPhone = host("backsOutThenJoinsAgain");
        accept();
        events.await(ExMessage.CS_CONNECT_FAILED);
        assertEquals(AmiError.ConnectError.Either_User_Cancel, ModelManager.getHostConnectModel().getConnectError());

        // This is the second accept, for the new phone's second join.
        accept();
        // A one-shot listener stops the send as soon as SEND_DATA_BEGIN arrives. It removes itself
        // first, so a later begin is left alone.
        RegisterManager.getInstance().registerListeners(Arrays.<IMessage>asList(ExMessage.SEND_DATA_BEGIN),
                new MessageListener() {
                    @Override
                    public void onMessage(IMessage message, Object data) {
                        RegisterManager.getInstance().removeListeners(Arrays.asList(message), this);
                        SendManager.getInstance().stopSend(AmiError.TransportError.Send_Cancel);
                    }
                });
        send(DataType.IMAGE);
        events.await(ExMessage.SEND_DATA_FAILED);
        assertEquals(AmiError.TransportError.Send_Cancel, ModelManager.getSendModel().getTransportError());

        // Stopping and clearing are each awaited, in that order.
        HostConnectManager.getInstance().stopHost();
        events.await(ExMessage.S_AP_CLOSED);
        HostConnectManager.getInstance().clearHostInfo();
        events.await(ExMessage.S_AP_CLEARED);
        assertTrue(((WifiManager) DataGhostApp.getConext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        Phone.await(newPhone, "backsOutThenJoinsAgain");
        events.close();
        // A fresh listener starts with nothing seen, so leave's wait for S_AP_CLEARED is met only
        // by the dispatch from its own clearHostInfo.
        events = Events.listen();
    }

    /** The apps' versions differ, so no connection; the newer (old) phone sends its app. */
    @Test
    public void newerOldPhoneRefusesTheOlderNewPhoneAndSendsItsApp() throws Exception {
        // Raises this JVM's package versionCode to 2, so the old phone runs the newer app.
        shadowOf(DataGhostApp.getConext().getPackageManager())
                .getInternalMutablePackageInfo(DataGhostApp.getConext().getPackageName()).versionCode = 2;
        Process newPhone = host("olderAppIsRefusedAndGetsTheNewerApp");
        // The send here is the app itself, after the refusal; it is given 120 s.
        events.await(ExMessage.SEND_DATA_SUCCESS, 120000);
        Phone.await(newPhone, "olderAppIsRefusedAndGetsTheNewerApp");
        // The refused phone never produced a connect request for the user to confirm.
        assertFalse(events.has(ExMessage.S_CONNCECT_ASSURE));
    }

    /** The old phone's role chosen on the entrance screen: its hotspot up, then the new phone started. */
    private Process host(String newPhoneScenario) throws Exception {
        // Each hosting run begins a new session before startHost.
        AmiCommonUtil.increaseSession();
        HostConnectManager.getInstance().startHost();
        // The peer is started only once S_CONNCECT_WAIT arrives, so the hotspot is up before the
        // new phone scans.
        events.await(ExMessage.S_CONNCECT_WAIT);
        newPhones.add(Phone.peer(NewPhoneScenarios.class, newPhoneScenario));
        return newPhones.get(0);
    }

    /** The user taps "sure" on the connect request dialog. */
    private void accept() {
        // The request's data is the new phone's user, which acceptClient needs; the request may
        // take up to 120 s to arrive.
        AmiUserInfo newPhoneUser = (AmiUserInfo) events.await(ExMessage.S_CONNCECT_ASSURE, 120000);
        HostConnectManager.getInstance().acceptClient(newPhoneUser);
        events.await(ExMessage.CS_CONNECT_SUCCESS);
    }

    /** Whole categories ticked on the picker's tiles, then "send", as NatDataPickerActivity does. */
    private static void send(DataType... types) {
        for (DataType type : types) {
            // System data such as calls is not queried into the items model; only file categories
            // are. Each type is then selected whole.
            if (!type.isSystemData()) {
                ItemsDataModel.getInstance().initItemsData(type, ItemsDataManager.queryDataInfo(type));
            }
            PrivateDataUtils.selectePrivateData(type, true);
        }
        // Once filtering succeeds, the send model is cleared and transport starts on a
        // SessionThread. A failed filter does nothing, so it shows only as the next await timing
        // out.
        new TransportManager().startFilterForTrans(new IAmiFilterListener() {
            @Override
            public void onFilterSuccess() {
                new SessionThread() {
                    @Override
                    public void run() {
                        ModelManager.clearSendModel();
                        new TransportManager().startTransport();
                    }
                }.start();
            }

            @Override
            public void onFilterFailed() {
            }
        });
    }

    /**
     * Writes a zero-filled file of size bytes under external storage and inserts a MediaStore row
     * for it. IS_MUSIC is set on every row, images included.
     */
    private static void addMedia(Uri uri, String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, (long) size);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        DataGhostApp.getConext().getContentResolver().insert(uri, values);
    }
}
