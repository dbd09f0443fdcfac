/*
 * Restores a previously active alarm after boot: when preferences mark it active, it switches the
 * picker mode to automatic, reschedules the alarm and restarts the media player foreground
 * service.
 */
package com.draderio.alarmflexcore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.alarmflexcore.d.LogDispatcher;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogDispatcher.debug("AlarmFlex - BootUpReceiver:onReceive: Action received: " + intent.getAction());
        // Other actions are only logged.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogDispatcher.debug("AlarmFlex - BootUpReceiver:onReceive:BOOT_COMPLETED");

            // An alarm that was inactive before the reboot stays unscheduled.
            if (AppPreferences.isAlarmActive(context)) {

                // Restore the alarm after a reboot and bring the foreground service back up
                AppPreferences.setPickerMode(AppPreferences.PickerMode.AUTO);
                AlarmScheduler.scheduleAlarm(context, true);
                Intent foregroundIntent =
                        new Intent("com.example.android.apis.FOREGROUND");
                // setClass makes the intent explicit, so this service receives it regardless of
                // the custom action string.
                foregroundIntent.setClass(context, MediaPlayerForegroundService.class);
                context.startService(foregroundIntent);

            }
        }
    }
}
