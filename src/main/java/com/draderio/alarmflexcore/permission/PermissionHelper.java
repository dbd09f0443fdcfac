/*
 * Asks for read access to external storage at most once, gated by a stored first-check flag in
 * AppPreferences. checkStoragePermission clears that flag before it checks or requests, and
 * isPermissionGranted reads back the answer for request code 1.
 */
package com.draderio.alarmflexcore.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.a.c;

import com.draderio.alarmflexcore.util.AppPreferences;

/**
 * Code for enabling app permissions if needed
 */
public final class PermissionHelper {
    private final static int REQUEST_ID = 1;
    private final int state = REQUEST_ID;

    public PermissionHelper() {
    }

    /**
     * Check if required storage permission is granted and request it if needed,
     * only on the first permission check
     */
    public static void checkStoragePermission(Activity activity) {
        // The flag is cleared below whether or not the permission ends up granted, so a denied
        // permission is never asked for again through this method.
        if (!AppPreferences.isFirstPermissionCheck(activity)) {
            return;
        }

        AppPreferences.markFirstPermissionCheckDone(activity);

        String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!PermissionHelper.hasPermission(activity, storagePermission))
            PermissionHelper.requestPermission(activity, storagePermission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return c.a(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        android.support.v4.app.a_2.a(activity, new String[]{permission});
    }

    public static boolean isPermissionGranted(int requestCode, int[] grantResults) {
        // Only the first result is read; an empty array gives false rather than an index
        // exception.
        return requestCode == REQUEST_ID
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
