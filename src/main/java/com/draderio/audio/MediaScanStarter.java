/*
 * Starts MediaScanService only when READ_EXTERNAL_STORAGE is granted; without that permission the
 * call does nothing and no scan runs.
 */
package com.draderio.audio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.draderio.alarmflexcore.permission.PermissionHelper;

public final class MediaScanStarter {
    public static void startScan(Context context) {
        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            context.startService(new Intent(context, MediaScanService.class));
        }
    }
}
