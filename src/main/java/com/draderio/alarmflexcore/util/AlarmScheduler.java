/*
 * Works out the next wall-clock time for the stored alarm hour and minute, optionally pushed
 * forward by the stored snooze minutes, and registers it with AlarmManager as a broadcast to
 * MyBroadcastReceiver. The single PendingIntent is kept in a static field so that cancelAlarm can
 * remove the previous alarm before a new one is set. The chosen epoch millis are also saved to
 * preferences. startAlarmFlow is the entry point from an Activity: it marks the alarm active,
 * schedules it, opens WakeupActivity and finishes the caller.
 */
package com.draderio.alarmflexcore.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.draderio.alarmflexcore.AppResources;
import com.draderio.alarmflexcore.WakeupActivity;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.service.MyBroadcastReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds logic for scheduling alarms
 */
public final class AlarmScheduler {
    /**
     * Static, so it lasts only as long as the process; after a restart it is null and cancelAlarm
     * does nothing.
     */
    public static PendingIntent pendingAlarmIntent;

    public static int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 rather than 4.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    public static String formatTime(int hour, int minute) {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleAlarm(Context context, boolean isSnooze) {
        if (!AppPreferences.isWakeupActive(context))
            return;

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        int hour = AppPreferences.getAlarmHour(context);
        int minute = AppPreferences.getAlarmMinute(context);

        // Snooze time is the stored alarm time on today's date plus the snooze minutes, and
        // Calendar.add carries into the hour, e.g. 07:58 plus 5 gives 08:03.
        if (isSnooze) {
            Calendar current = Calendar.getInstance();
            current.set(Calendar.HOUR_OF_DAY, hour);
            current.set(Calendar.MINUTE, minute);

            Calendar snoozeTime = Calendar.getInstance();
            snoozeTime.setTime(current.getTime());
            snoozeTime.add(Calendar.MINUTE, AppPreferences.getSnoozeMinute(context));

            hour = snoozeTime.get(Calendar.HOUR_OF_DAY);
            minute = snoozeTime.get(Calendar.MINUTE);

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
            if (snoozeTime != null) {
                LogDispatcher.debug("AlarmFlex - Setting alarm on  " + sdf.format(snoozeTime.getTime()));
            }
        }

        Calendar now = Calendar.getInstance();

        int currHour = now.get(Calendar.HOUR_OF_DAY);
        int currMin = now.get(Calendar.MINUTE);

        // Fires today only if the target is strictly later than the current minute. At 07:30,
        // targets of 07:45 and 09:00 stay today, while 07:30 and 06:00 move to tomorrow.
        boolean determinedToday = hour == currHour
                ? minute > currMin
                : hour > currHour;

        Calendar fireTime = determinedToday
                ? now
                : getTomorrowCalendar();

        // Seconds and milliseconds are still those of the moment the Calendar was created.
        fireTime.set(Calendar.HOUR_OF_DAY, hour);
        fireTime.set(Calendar.MINUTE, minute);

        Calendar actualTime = Calendar.getInstance();
        actualTime.setTime(fireTime.getTime());

        cancelAlarm(alarmManager);

        int requestId = 0;
        Intent alarmIntentBroadcast = new Intent(context,
                MyBroadcastReceiver.class);
        pendingAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                requestId, alarmIntentBroadcast, 0);

        // Subtracting the seconds moves back to the start of the minute, while the millisecond
        // part stays, e.g. 07:45:23.400 becomes 07:45:00.400.
        long millis = actualTime.getTimeInMillis() - fireTime.get(Calendar.SECOND) * 1000;
        setExactAlarm(alarmManager, pendingAlarmIntent, millis);

        AppPreferences.setWakeupMillis(context, millis);
    }

    private static Calendar getTomorrowCalendar() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow;
    }

    public static void cancelAlarm(AlarmManager alarmManager) {
        if (pendingAlarmIntent != null) {
            alarmManager.cancel(pendingAlarmIntent);
        }
    }

    /**
     * Alarm API calls differ on older os versions so we redirect them here
     */
    public static void setExactAlarm(AlarmManager alarmManager, PendingIntent pendingAlarmIntent, long millis) {
        // On M and above setAlarmClock is used, with the same PendingIntent passed as the show
        // intent; KitKat up to M uses setExact, and older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(millis, pendingAlarmIntent), pendingAlarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingAlarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingAlarmIntent);
        }
    }

    public static void startAlarmFlow(Context context) {
        // At least one of lullaby or wakeup must be enabled; otherwise a toast is shown and
        // nothing is changed.
        if (!AppPreferences.isLullabyActive(context) && !AppPreferences.isWakeupActive(context)) {
            Toast.makeText(context.getApplicationContext(), context.getString(AppResources.StringIds.mainActivitNoSelectionToast), Toast.LENGTH_LONG).show();
            return;
        }

        AppPreferences.setAlarmActive(context, true);
        AppPreferences.setPickerMode(AppPreferences.PickerMode.LULLABY);

        // scheduleAlarm returns at once when wakeup is off, so with lullaby alone no alarm is
        // registered.
        scheduleAlarm(context, false);

        Intent nextScreen = new Intent(context, WakeupActivity.class);
        context.startActivity(nextScreen);

        // Any Context that is not an Activity throws ClassCastException here, after the new screen
        // has already been started.
        Activity ctx = (Activity) context;
        ctx.finish();
    }

    public static boolean isZenVersion(Context c) {
        return c.getPackageName().equals("com.draderio.alarmzen");
    }

    public static boolean fileExists(String path) {
        try {
            // Exceptions from File, such as one for a null path, are logged and reported as false.
            return (new File(path)).exists();
        } catch (Exception e) {
            LogDispatcher.warnThrowable(e, "File does not exists. This means the exception is used for logic flow");
            return false;
        }
    }

    public static void openFullAppOnMarket(Context c) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(c.getString(AppResources.StringIds.full_app_market_link)));
            c.startActivity(intent);
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error when showing full app on the market");
        }
    }
}
