package com.obtatec.dataghost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.dataghost.device.DeviceProviders;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives this process as one phone: the device state before the app runs, the app's own start
 * (the launcher entry of the manifest), screen-to-screen navigation as Android would do it, and a
 * second phone in its own JVM.
 */
public final class Phone {
    private static final List<ActivityController<? extends Activity>> SHOWN = new ArrayList<>();

    private Phone() {
    }

    /** The phone as the user finds it: permissions granted, its own providers in place. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        DeviceProviders.install();
        return app;
    }

    /** Starts the app as the launcher does; {@code name} picks another launcher entry of the manifest. */
    public static Activity launch(String name) {
        Application app = RuntimeEnvironment.getApplication();
        if (name == null || name.isEmpty()) {
            return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo entry : entries) {
            if (entry.activityInfo.name.endsWith("." + name)) {
                return start(main.setClassName(app, entry.activityInfo.name));
            }
        }
        throw new IllegalStateException("no launcher entry " + name + " in " + entries);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // As the system does, screens that finished are paused and destroyed.
            for (ActivityController<? extends Activity> shown : new ArrayList<>(SHOWN)) {
                if (shown.get().isFinishing()) {
                    shown.pause().stop().destroy();
                    SHOWN.remove(shown);
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            SHOWN.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the next activity that {@code from} started, or null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Goes back from {@code top}, which has finished, to {@code below} as Android does: below gets
     * top's result when it started top for one, and resumes.
     */
    public static void back(Activity top, Activity below) {
        Instrumentation system = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread())
                .getInstrumentation();
        system.callActivityOnPause(below);
        // Robolectric keeps every start of the process in one list: the starts before top's are passed over.
        ShadowActivity.IntentForResult start;
        do {
            start = shadowOf(below).getNextStartedActivityForResult();
        } while (start != null && !start.intent.filterEquals(top.getIntent()));
        if (start != null && start.requestCode >= 0) {
            shadowOf(below).receiveResult(start.intent, shadowOf(top).getResultCode(),
                    shadowOf(top).getResultIntent());
        }
        system.callActivityOnResume(below);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run (its clock advances) until the condition holds. */
    public static void until(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The text a user sees on the screen, and on the dialog in front of it. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null) {
            out.add(activity.getActionBar().getTitle().toString());
        }
        collect(activity.getWindow().getDecorView(), out);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The text a user sees in one view, such as a list's row. */
    public static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Starts the other phone: {@code scenario}'s test method {@code method} in its own JVM with
     * this one's class path and settings. Its output goes to target/peer-METHOD.log.
     */
    public static Process peer(Class<?> scenario, String method) throws Exception {
        File log = new File("target/peer-" + method + ".log");
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        for (String key : new String[] {"dataghost.host.ip", "device.ip", "robolectric.usePreinstrumentedJars"}) {
            if (System.getProperty(key) != null) {
                cmd.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        cmd.add(PeerMain.class.getName());
        cmd.add(scenario.getName());
        cmd.add(method);
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    }

    /** Waits for the other phone's run to end and fails with its log when it failed. */
    public static void await(Process peer, String method) throws Exception {
        if (!peer.waitFor(240, java.util.concurrent.TimeUnit.SECONDS)) {
            peer.destroyForcibly();
        }
        if (peer.exitValue() != 0) {
            String log = new String(java.nio.file.Files.readAllBytes(new File("target/peer-" + method + ".log").toPath()));
            throw new AssertionError("other phone failed:\n" + log.substring(Math.max(0, log.length() - 6000)));
        }
    }

    /** Saves a picture of the screen as a PNG. */
    public static File picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
