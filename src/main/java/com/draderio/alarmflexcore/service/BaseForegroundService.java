package com.draderio.alarmflexcore.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.draderio.alarmflexcore.R;

/**
 * Keeps the service in the foreground with an ongoing notification while it runs. Every start
 * command goes to updatePlayback, which decides from the picker mode what plays next.
 */
public abstract class BaseForegroundService extends Service {
    private static final int NOTIFICATION_ID = 1;

    abstract void updatePlayback();

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        updatePlayback();
        return result;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
