package com.obtatec.dataghost.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.CallLog;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.mgr.ClientConnectManager;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.exchange.msg.ExMessage;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.util.DataGhostUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new phone, run in its own JVM by the old phone's tests (Phone.peer). */
@RunWith(RobolectricTestRunner.class)
public class NewPhoneScenarios {

    /**
     * Already holds b.jpg (other bytes, same size), so it must not come again; receiving breaks off
     * once, so that package is asked for again.
     */
    @Test
    public void joinAndReceive() throws Exception {
        Phone.boot();
        Events events = Events.listen();
        File held = new File(AmiDataStorage.getRootStoragePath() + "/Image/b.jpg");
        held.getParentFile().mkdirs();
        byte[] heldBytes = new byte[1000];
        Arrays.fill(heldBytes, (byte) 7);
        Files.write(held.toPath(), heldBytes);
        breakOnce();
        join(events);
        connected(events);
        events.await(ExMessage.RECEIVE_DATA_SUCCESS, 120000);
        assertEquals(ReceiveStatus.RECEIVE_SUCCESS, ModelManager.getReceiveModel().getReceiveStatus());
        String root = AmiDataStorage.getRootStoragePath();
        assertEquals(70000, new File(root + "/Image/a.jpg").length());
        assertArrayEquals(heldBytes, Files.readAllBytes(held.toPath()));
        assertEquals(5000, new File(root + "/Music/c.mp3").length());
        assertTrue(new File(root + "/Calllog/call_items.txt").length() > 0);
        events.await(ExMessage.RECOVER_DATA_SUCCESS);
        try (Cursor calls = DataGhostApp.getConext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER }, null, null, null)) {
            assertTrue(calls.moveToFirst());
            assertEquals("10086", calls.getString(0));
        }
    }

    /** Receiving breaks off once, as the first package starts to arrive. */
    static void breakOnce() {
        RegisterManager.getInstance().registerListeners(Arrays.<IMessage>asList(ExMessage.RECEIVE_DATA_PROCESS_UPDATE),
                new MessageListener() {
                    boolean broken;

                    @Override
                    public void onMessage(IMessage message, Object data) {
                        if (!broken && Arrays.toString(new Throwable().getStackTrace()).contains("handleReceiveDataPackageBegin")) {
                            broken = true;
                            throw new IllegalStateException("link lost");
                        }
                    }
                });
    }

    /** Joins and stays connected until its process ends. */
    @Test
    public void joinAndStay() {
        Phone.boot();
        Events events = Events.listen();
        join(events);
        connected(events);
        events.await(ExMessage.C_STOP_CLIENT, 180000);
    }

    /** A third phone, joining while the old phone is connected to another. */
    @Test
    public void refusedAsTheOldPhoneIsBusy() {
        Phone.boot();
        Events events = Events.listen();
        join(events);
        events.await(ExMessage.CS_CONNECT_FAILED, 120000);
        assertEquals(AmiError.ConnectError.Host_AP_Ocuppied, ModelManager.getClientConnectModel().getConnectError());
    }

    /**
     * Backs out of the find-phones screen once connected; searches and joins again (its server binds
     * again), hears that the old phone stopped sending, and notices when the old phone stops hosting.
     */
    @Test
    public void backsOutThenJoinsAgain() {
        Phone.boot();
        Events events = Events.listen();
        join(events);
        connected(events);
        ClientConnectManager.getInstance().stopClient();
        events.await(ExMessage.CS_CONNECT_FAILED);
        events.await(ExMessage.C_STOP_CLIENT);
        join(events);
        connected(events);
        events.await(ExMessage.RECEIVE_DATA_FAILED);
        assertEquals(AmiError.TransportError.Send_Cancel, ModelManager.getReceiveModel().getTransportError());
        events.await(ExMessage.CS_CONNECT_FAILED, 60000);
        assertEquals(AmiError.ConnectError.NetWork_Lost, ModelManager.getClientConnectModel().getConnectError());
    }

    /** Older than the old phone: refused for its version, then gets the old phone's app. */
    @Test
    public void olderAppIsRefusedAndGetsTheNewerApp() {
        Phone.boot();
        Events events = Events.listen();
        join(events);
        events.await(ExMessage.CS_CONNECT_FAILED);
        assertEquals(AmiError.ConnectError.Version_Conflict_Low, ModelManager.getClientConnectModel().getConnectError());
        events.await(ExMessage.RECEIVE_DATA_SUCCESS, 120000);
        assertEquals(1, new File(AmiDataStorage.getRootStoragePath() + "/App").list().length);
    }

    /** Connected, with the old phone's user known (shown on the find-phones screen). */
    static void connected(Events events) {
        events.await(ExMessage.CS_CONNECT_SUCCESS);
        Phone.until("old phone's user", 10000, () -> ModelManager.getClientConnectModel().getRemoteUserInfo() != null);
    }

    /** Scans, sees the old phone's hotspot and joins it, as the find-phones screen does. */
    static void join(Events events) {
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = AmiConstant.WIFI_AP_PREFIX + DataGhostUtil.getDeviceName();
        WifiManager wifi = (WifiManager) DataGhostApp.getConext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        ClientConnectManager.getInstance().startClient();
        events.await(ExMessage.C_SCAN_SUCCESS);
        ClientConnectManager.getInstance().connectToHost(ModelManager.getClientConnectModel().getAvaiHostInfoList().get(0));
    }
}
