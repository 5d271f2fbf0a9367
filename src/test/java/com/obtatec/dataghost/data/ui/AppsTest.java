/*
 * Drives the old phone through sending a chosen subset of apps. Three apps are installed with real
 * apk files, and the app list is opened from the picker grid. Select-all and cancel are checked to
 * leave nothing chosen. Then Maps and Chess are ticked and confirmed, and the picker's count and
 * total size must match exactly those two. The send then runs while the peer JVM checks the new
 * phone's side. The row and text helpers are shared with the other screen tests in this package.
 */
package com.obtatec.dataghost.data.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * On the old phone (this JVM) the user picks single apps in the app list and sends
 * them; the new phone (AppsScenarios) gets only those and installs or deletes them in its APK
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsTest {
    /**
     * Index of the app tile among the picker grid's children; TwoPhones.accept also waits on the
     * count at child 8.
     */
    private static final int APP_TILE = 8;
    /**
     * Kept so stopPeer can kill the other phone's process when this test ends first or fails.
     */
    private Process peer;

    @After
    public void stopPeer() {
        TwoPhones.stop(peer);
    }

    @Test
    public void onlyTheChosenAppsAreSent() throws Exception {
        Context app = TwoPhones.phone(TwoPhones.OLD);
        long maps = install(app, "maps", "Maps");
        long chess = install(app, "chess", "Chess");
        install(app, "radio", "Radio");
        Activity wait = TwoPhones.waitScreen(Phone.launch(""));
        peer = Phone.peer(AppsScenarios.class, "receiveChosenApps");
        Activity picker = TwoPhones.accept(wait);
        GridView grid = picker.findViewById(R.id.data_gv);
        // The tile's count of installed apps, the expected figure once select-all has run.
        String installed = count(grid);

        Activity chooser = openApps(picker, grid);
        TextView selected = chooser.findViewById(R.id.selected_count_tv);
        ListView apps = chooser.findViewById(R.id.show_items_listview);
        // selecte_tv toggles: the first press selects every app and relabels itself
        // cancel_select_all, and the second press clears the count to 0.
        chooser.findViewById(R.id.selecte_tv).performClick();
        Phone.idle();
        assertEquals(installed, selected.getText().toString());
        assertEquals(chooser.getString(R.string.cancel_select_all), text(chooser, R.id.selecte_tv));
        chooser.findViewById(R.id.selecte_tv).performClick();
        Phone.idle();
        assertEquals("0", selected.getText().toString());
        // Radio is ticked and then discarded by cancel_btn, so no app stays selected and the total
        // stays 0.0.
        tap(apps, "Radio");
        chooser.findViewById(R.id.cancel_btn).performClick();
        Phone.idle();
        assertTrue(chooser.isFinishing());
        Phone.back(chooser, picker);
        assertEquals(0, DaoFactory.getSelectedData().getSelectedCount(DataType.APP));
        assertEquals("0.0", text(picker, R.id.total_size));

        chooser = openApps(picker, grid);
        apps = chooser.findViewById(R.id.show_items_listview);
        tap(apps, "Maps");
        tap(apps, "Chess");
        assertEquals("2", text(chooser, R.id.selected_count_tv));
        Phone.picture(chooser, new File("target/apps-chosen.png"));
        chooser.findViewById(R.id.confirm_btn).performClick();
        Phone.idle();
        Phone.back(chooser, picker);
        // The tile's count updates some time after returning to the picker, so it is polled.
        Phone.until("counts after confirm", TwoPhones.WAIT, () -> "2".equals(count(grid)));
        // Expected total in MB to one decimal: bytes times 10 over 2^20, rounded, then divided by
        // 10. Two files of about 1,500,000 bytes give 3,000,000 × 10 / 1,048,576 ≈ 28.6, which
        // rounds to 29 and shows as 2.9.
        assertEquals(String.valueOf(Math.round((maps + chess) * 10.0 / (1024 * 1024)) / 10.0),
                text(picker, R.id.total_size));
        Phone.picture(picker, new File("target/apps-picker.png"));

        picker.findViewById(R.id.sendBtn).performClick();
        // The send screen starts asynchronously after sendBtn, so it is polled for before
        // Phone.next.
        Phone.until("send screen", TwoPhones.WAIT, () -> shadowOf(picker).peekNextStartedActivity() != null);
        Activity send = Phone.next(picker);
        Phone.until("sent", TwoPhones.WAIT, () -> text(send, R.id.phone_status_tv)
                .startsWith(send.getString(R.string.data_send_success)));
        Phone.await(peer, "receiveChosenApps");
    }

    /** Taps the APP tile; returns the app list once every app shows its measured size. */
    private static Activity openApps(Activity picker, GridView grid) {
        grid.getChildAt(APP_TILE).performClick();
        Activity chooser = Phone.next(picker);
        ListView apps = chooser.findViewById(R.id.show_items_listview);
        // Sizes are measured after the list appears; a Maps size ending in MB means measuring has
        // finished, since each apk holds about 1.5 MB.
        Phone.until("app sizes", TwoPhones.WAIT, () -> apps.getChildCount() > 0 && sizeOf(apps, "Maps").endsWith("MB"));
        return chooser;
    }

    private static String sizeOf(ListView list, String name) {
        View row = row(list, name);
        // Gives an empty string instead of null while the row is not shown, so the polling
        // condition's endsWith just fails until it appears.
        return row == null ? "" : ((TextView) row.findViewById(R.id.items_size_tv)).getText().toString();
    }

    /** The list's row that shows this name. */
    public static View row(ListView list, String name) {
        // Only laid-out children are searched, so an off-screen row yields null. The first row
        // whose text contains the name wins, so a label containing "Maps" inside a longer name
        // would also match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.visibleText(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(ListView list, String name) {
        View row = row(list, name);
        // performItemClick needs the adapter position and id, not the child index; the two differ
        // once the list scrolls.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Phone.idle();
    }

    private static String count(GridView grid) {
        return ((TextView) grid.getChildAt(APP_TILE).findViewById(R.id.count)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * An installed app as the package manager knows it; its package file is the app's apk with
     * 1.5 MB of content. Returns the package file's size.
     */
    private long install(Context app, String name, String label) throws Exception {
        File apk = new File(app.getDir("apps", 0), name + ".apk");
        // The template apk is a class-path resource resolved against this class's package. Each
        // entry is copied under its name alone, so the output stream computes fresh sizes and CRC
        // for the copied bytes.
        try (ZipInputStream in = new ZipInputStream(getClass().getResourceAsStream(name + ".apk"));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            // Random bytes seeded by the name give each app the same hardly compressible content
            // on every run, so each file stays near 1.5 MB.
            byte[] content = new byte[1500000];
            new Random(name.hashCode()).nextBytes(content);
            out.putNextEntry(new ZipEntry("assets/content"));
            out.write(content);
        }
        // Registered only with the shadow package manager, with the label and the copied file as
        // source, so the app lists it like an installed app.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.dataDir = app.getDir(name, 0).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The written file's length, which the caller sums to predict the picker's total size.
        return apk.length();
    }
}
