/*
 * Plays the new phone in AppsTest. It joins the old phone, waits for the restore, opens the
 * received apps from the details list, and checks that exactly the two chosen apps arrived. It
 * then installs one app through the system installer and deletes the other through the select and
 * delete menus. After each step it checks both the list and ApkDataManager's records. Phone.peer
 * runs it in a separate JVM, so its only link to AppsTest is the data the phones exchange.
 */
package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.app.AppPreferenceInfo;
import com.obtatec.dataghost.data.ui.component.ApkDataManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The new phone's side of AppsTest, run by Phone.peer in its own JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsScenarios {

    @Test
    public void receiveChosenApps() throws Exception {
        TwoPhones.phone(TwoPhones.NEW);
        Activity receive = TwoPhones.received(TwoPhones.join(Phone.launch("")));
        receive.findViewById(R.id.continue_bt).performClick();
        ListView details = receive.findViewById(R.id.receive_details_lv);
        // The details rows fill in after the restore screen opens, and row returns null until the
        // app row is laid out, so the lookup is polled.
        Phone.until("details", TwoPhones.WAIT, () -> AppsTest.row(details, receive.getString(R.string.app)) != null);
        View appRow = AppsTest.row(details, receive.getString(R.string.app));
        details.performItemClick(appRow, details.getPositionForView(appRow), 0);
        Activity manager = Phone.next(receive);
        ListView apks = manager.findViewById(R.id.apk_listview);
        // A count of exactly 2 also shows that the unchosen Radio app was not sent.
        Phone.until("received apps", TwoPhones.WAIT, () -> apks.getChildCount() == 2);
        assertTrue(AppsTest.row(apks, "Maps") != null && AppsTest.row(apks, "Chess") != null);
        Phone.picture(manager, new File("target/apps-apk-manager.png"));

        // Snapshot taken before any install or delete, so both apk paths can still be checked at
        // the end, after one record is gone.
        List<AppPreferenceInfo> kept = new ApkDataManager().getAppPreferenceInfos();
        AppsTest.row(apks, "Maps").findViewById(R.id.install_btn).performClick();
        // Install hands off to the system: the next started activity must be an ACTION_VIEW of a
        // package archive whose file parses as the Maps package.
        Intent installer = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File maps = new File(installer.getData().getPath());
        assertEquals("org.example.maps",
                manager.getPackageManager().getPackageArchiveInfo(maps.getPath(), 0).packageName);

        // Each moment advances the main looper one second, so menu taps are not merged into one.
        TwoPhones.moment();
        shadowOf(manager).clickMenuItem(R.id.select_menu);
        Phone.idle();
        View chess = AppsTest.row(apks, "Chess");
        chess.performClick();
        TwoPhones.moment();
        shadowOf(manager).clickMenuItem(R.id.delete_menu);
        TwoPhones.moment();
        TwoPhones.yes();
        assertEquals(1, apks.getChildCount());
        assertEquals(1, new ApkDataManager().getAppPreferenceInfos().size());
        assertEquals(2, kept.size());
        // Maps' apk must still exist because it was only installed, while Chess's file must be
        // gone along with its record.
        for (AppPreferenceInfo info : kept) {
            assertEquals(info.getPackageName().equals("org.example.maps"), new File(info.getApkPath()).exists());
        }
        assertFalse(manager.isFinishing());
    }
}
