/*
 * Tests the two launcher entrances, launched by Phone.launch with an empty name or
 * "EntranceActivity". Taps go through the real views, dialogs are read through ShadowAlertDialog,
 * and started screens through the shadow's started-intent queue. Each helper calls Phone.idle
 * before it looks. Consent remembered through the dialog's checkbox lasts for the rest of a test,
 * so the order of taps in each loop matters.
 */
package com.obtatec.dataghost.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;

import com.obtatec.dataghost.Phone;
import com.obtatec.dataghost.R;
import com.obtatec.dataghost.exchange.ui.nat.NatFindPhonesActivity;
import com.obtatec.dataghost.exchange.ui.nat.NatWaitPhonesActivity;
import com.obtatec.dataghost.ui.nat.NatAboutActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;

/** The two launcher entrances: roles, erase, about, and the prompts they ask before going on. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTest {
    /**
     * The erase screen is known here only by class name, compared as a string with the started
     * intent's component.
     */
    private static final String ERASER = "com.obtatec.dataghost.eraser.ErMain";

    /** Where the last tap led: the started screen's class name or the started action; null for nowhere. */
    private static String next(Activity from) {
        Phone.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each call sees only starts
        // made since the last call. An intent without a component yields its action, as with the
        // write-settings screen.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static AlertDialog dialog() {
        Phone.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed counts as none, as does no dialog ever shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button of the dialog in front. */
    private static void press(int button) {
        // A dialog must be showing; otherwise dialog() returns null and this throws.
        dialog().getButton(button).performClick();
        Phone.idle();
    }

    @Test
    public void entranceOffersBothRolesEraseAndAbout() {
        Phone.boot();
        Activity entrance = Phone.launch("");
        List<String> text = Phone.visibleText(entrance);
        for (int label : new int[] {R.string.i_am_new_mobile, R.string.i_am_old_mobile, R.string.eraser_data_thorough}) {
            assertTrue(text + "", text.contains(entrance.getString(label)));
        }
        entrance.getWindow().getDecorView().findViewById(R.id.actionbar_about_iv).performClick();
        Activity about = Phone.next(entrance);
        assertTrue(about instanceof NatAboutActivity);
        // The version label and "1.0" are joined with no space between them.
        assertTrue(Phone.visibleText(about).contains(about.getString(R.string.version) + "1.0"));
    }

    /** Wi-Fi, hotspot and erase prompts: Cancel stays, OK goes on, and OK with the box ticked is not asked again. */
    @Test
    public void consentPromptsAskUntilRemembered() {
        Phone.boot();
        Activity entrance = Phone.launch("");
        // Each row holds the button to tap, the prompt it must show, and the screen that OK must
        // lead to.
        Object[][] prompts = {
                {R.id.i_am_new_mobile_bt, R.string.allow_open_wifi_location_msg, NatFindPhonesActivity.class.getName()},
                {R.id.i_am_old_mobile_bt, R.string.allow_open_ap_msg, NatWaitPhonesActivity.class.getName()},
                {R.id.eraser_data_thorough_button, R.string.allow_erase_data_msg, ERASER}};
        for (Object[] prompt : prompts) {
            int button = (Integer) prompt[0];
            entrance.findViewById(button).performClick();
            assertTrue(Phone.visibleText(entrance).contains(entrance.getString((Integer) prompt[1])));
            // Cancel leaves the user on the entrance, so nothing is started.
            press(AlertDialog.BUTTON_NEGATIVE);
            assertNull(next(entrance));
            entrance.findViewById(button).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(prompt[2], next(entrance));
            // The third tap ticks remember before OK; the fourth must skip the dialog and go
            // straight on.
            entrance.findViewById(button).performClick();
            CheckBox remember = dialog().findViewById(R.id.rember_cb);
            remember.setChecked(true);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(prompt[2], next(entrance));
            entrance.findViewById(button).performClick();
            assertNull(dialog());
            assertEquals(prompt[2], next(entrance));
        }
    }

    /** Without the write-settings grant the old phone is sent to the system screen first; it goes on only once granted. */
    @Test
    public void writeSettingsPromptThenTheOldPhone() {
        Context app = Phone.boot();
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // Both entrances start with write-settings denied, because the mode is reset before each
        // launch.
        for (String name : new String[] {"", "EntranceActivity"}) {
            ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
            Activity entrance = Phone.launch(name);
            // The first pass keeps the grant denied, the second allows it.
            for (int mode : new int[] {AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
                entrance.findViewById(R.id.i_am_old_mobile_bt).performClick();
                assertTrue(Phone.visibleText(entrance).contains(entrance.getString(R.string.write_setting_prompt_message)));
                press(AlertDialog.BUTTON_POSITIVE);
                ShadowActivity.IntentForResult settings = shadowOf(entrance).getNextStartedActivityForResult();
                assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
                ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
                // The result is always RESULT_CANCELED; the screen goes on or not by the app-ops
                // mode set just before.
                shadowOf(entrance).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
                boolean granted = mode == AppOpsManager.MODE_ALLOWED;
                // Only the first entrance asks the hotspot prompt after the grant; the second goes
                // on without a prompt, as secondEntrance also shows.
                if (granted && name.isEmpty()) {
                    assertTrue(Phone.visibleText(entrance).contains(entrance.getString(R.string.allow_open_ap_msg)));
                    press(AlertDialog.BUTTON_POSITIVE);
                }
                // Without the grant the last screen started is still the settings screen.
                assertEquals(granted ? NatWaitPhonesActivity.class.getName() : settings.intent.getAction(), next(entrance));
            }
        }
    }

    /** The second entrance: erase and the old phone go straight on, the Wi-Fi prompt asks until remembered. */
    @Test
    public void secondEntrance() {
        Phone.boot();
        Activity entrance = Phone.launch("EntranceActivity");
        List<String> text = Phone.visibleText(entrance);
        for (int label : new int[] {R.string.i_am_new_mobile, R.string.i_am_old_mobile, R.string.eraser_data_thorough}) {
            assertTrue(text + "", text.contains(entrance.getString(label)));
        }
        // On this entrance, about is reached through the action bar's right icon.
        entrance.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals(NatAboutActivity.class.getName(), next(entrance));
        entrance.findViewById(R.id.eraser_data_thorough_button).performClick();
        assertEquals(ERASER, next(entrance));
        entrance.findViewById(R.id.i_am_old_mobile_bt).performClick();
        assertEquals(NatWaitPhonesActivity.class.getName(), next(entrance));
        entrance.findViewById(R.id.i_am_new_mobile_bt).performClick();
        assertTrue(Phone.visibleText(entrance).contains(entrance.getString(R.string.allow_open_wifi_location_msg)));
        // Cancel starts nothing; the next tap ticks remember, so the third tap shows no dialog.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(next(entrance));
        entrance.findViewById(R.id.i_am_new_mobile_bt).performClick();
        CheckBox remember = dialog().findViewById(R.id.rember_cb);
        remember.setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(NatFindPhonesActivity.class.getName(), next(entrance));
        entrance.findViewById(R.id.i_am_new_mobile_bt).performClick();
        assertNull(dialog());
        assertEquals(NatFindPhonesActivity.class.getName(), next(entrance));
    }
}
