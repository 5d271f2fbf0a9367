/*
 * Drives the UI from the entrance screen: old-phone role, confirm, then the wait screen's share
 * button, the navigation screen and the local-share screen. Each Phone.next takes the screen
 * started from the one before it. Once the status text reports the hotspot up, it checks the
 * hotspot SSID, the page loaded and the script call made on page finish. It then fetches the
 * served bytes over HTTP and compares them with the installed package. Destroying the share screen
 * must then turn the hotspot off within 60 s.
 */
package com.obtatec.dataghost.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.sdk.env.AmiConstant;
import com.obtatec.dataghost.share.managers.ShareManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The old phone's wait screen opens the share screens, which turn on an open hotspot and
 * serve this app's package; the other phone's browser is a plain HTTP GET.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Test
    public void servesThisAppsPackageOnItsOwnHotspot() throws Exception {
        Context app = Phone.boot();
        Activity entrance = Phone.launch("");
        entrance.findViewById(R.id.i_am_old_mobile_bt).performClick();
        // Confirms the dialog the old-phone button opens; Phone.idle then lets the start of the
        // wait screen go through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Activity wait = Phone.next(entrance);
        wait.findViewById(R.id.navi_bt).performClick();
        Activity navi = Phone.next(wait);
        assertEquals(app.getString(R.string.app_share_title_new_phone), navi.getActionBar().getTitle());
        Phone.picture(navi, new File("target/share-navi.png"));

        navi.findViewById(R.id.share_local_bt).performClick();
        // Confirms the share prompt before the share screen is taken.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Activity share = Phone.next(navi);
        TextView status = share.findViewById(R.id.ap_status_tv);
        Phone.until("share hotspot", 60000,
                () -> status.getText().toString().equals(app.getString(R.string.start_ap_success)));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(ShareManager.SHARE_AP_SSID, wifi.getWifiApConfiguration().SSID);
        WebView page = share.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.appsharehtml_path), shadowOf(page).getLastLoadedUrl());
        // The page is never really loaded, so the client's onPageFinished is called directly; it
        // loads the setTitle script as the new last URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:setTitle('" + app.getString(R.string.two_step_on_new_phone) + "')",
                shadowOf(page).getLastLoadedUrl());
        // The bundled page must hold the setTitle function the script calls, plus the hotspot SSID
        // and server port it shows.
        String html = new String(app.getAssets().open("appshare.html").readAllBytes(), "UTF-8");
        assertTrue(html.contains("function setTitle(") && html.contains(ShareManager.SHARE_AP_SSID)
                && html.contains(":" + ShareManager.SHARE_PORT));
        Phone.picture(share, new File("target/share-local.png"));

        byte[] served = get("http://" + AmiConstant.HOST_BIND_IP + ":" + ShareManager.SHARE_PORT + "/");
        byte[] apk = Files.readAllBytes(new File(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), 0).applicationInfo.sourceDir).toPath());
        // The bytes served at the root path must equal the package file at the app's sourceDir.
        assertArrayEquals(apk, served);
        share.finish();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(share);
        Phone.until("share hotspot off", 60000, () -> !wifi.isWifiApEnabled());
    }

    /** The other phone's browser: retried while the server is still binding. */
    private static byte[] get(String address) throws Exception {
        // Example: with 500 ms between tries, about 120 connection refusals fit in the 60 s before
        // the last one is rethrown; any other exception ends the loop at once.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    assertEquals(200, connection.getResponseCode());
                    return in.readAllBytes();
                }
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
