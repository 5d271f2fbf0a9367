/*
 * Builds the list of required permissions for the running Android version and checks each one
 * against the activity. hasNeedRequiredPermissions tests whether any is missing,
 * requestRequiredPermissions asks for just the missing ones, and hasDeniedPermissions reads the
 * answer. The Activity permission calls used here exist only from Android 6, the level
 * isBuildSysNeedRequiredPermissions tests, so that check comes first.
 */
package com.obtatec.dataghost.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions (Android 6+) the app needs to read and restore the user's data and to scan
 * for hotspots.
 */
public class RuntimePermissionsManager {
    /**
     * Fine location sits among the data permissions because hotspot scanning needs it.
     */
    private static final String[] DATA_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE };
    /** Android 13 replaced the storage permissions by per-media ones. */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Used in place of STORAGE_PERMISSIONS from Android 13 (API 33) on.
     */
    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO };

    public static boolean isBuildSysNeedRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when some required permission is not granted yet and must be requested.
     */
    public static boolean hasNeedRequiredPermissions(Activity activity) {
        return !getDeniedPermissions(activity).isEmpty();
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        List<String> denied = getDeniedPermissions(activity);
        // Example: if only READ_SMS is missing, the request names that one permission, and the
        // answer comes back to the activity with the same requestCode.
        activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
    }

    public static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
        // Only grantResults is checked; an empty array, as when the request is cancelled, returns
        // false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getDeniedPermissions(Activity activity) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and adding to it would
        // throw.
        List<String> required = new ArrayList<String>(Arrays.asList(DATA_PERMISSIONS));
        // Example: on Android 13 the list holds 9 data plus 3 media permissions, 12 in all.
        Collections.addAll(required, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? MEDIA_PERMISSIONS : STORAGE_PERMISSIONS);
        List<String> denied = new ArrayList<String>();
        for (String permission : required) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
