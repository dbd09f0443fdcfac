/*
 * Acts only while the saved alarm flag is on, so a broadcast that arrives after the alarm was
 * turned off does nothing. The picker mode is switched before either start, so the screen and the
 * service both read wake-up mode.
 */
package com.draderio.alarmflexcore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draderio.alarmflexcore.WakeupActivity;
import com.draderio.alarmflexcore.util.AppPreferences;

/**
 * Receives the wake-up alarm: switches to wake-up mode, opens the wake-up screen and starts the
 * player service.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.isAlarmActive(context)) {
            AppPreferences.setPickerMode(AppPreferences.PickerMode.WAKEUP);

            Intent wakeupIntent = new Intent(context, WakeupActivity.class);
            // Needed because a receiver's Context is not an Activity, so the screen must start in
            // a new task.
            wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wakeupIntent);

            Intent foregroundIntent = new Intent("com.example.android.apis.FOREGROUND");
            foregroundIntent.setClass(context, MediaPlayerForegroundService.class);
            context.startService(foregroundIntent);
        }
    }
}
