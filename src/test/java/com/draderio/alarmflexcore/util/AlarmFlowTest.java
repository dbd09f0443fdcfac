/*
 * Robolectric tests of the alarm flow: AlarmScheduler.startAlarmFlow, the MyBroadcastReceiver the
 * alarm fires, and the boot broadcast. Each test sets preferences and runs the flow from a
 * throwaway activity or sends a broadcast. It then reads the shadow AlarmManager's next alarm, the
 * picker mode, and the activities and services started on the application. setUp clears shared
 * state with CleanState before each test.
 */
package com.draderio.alarmflexcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.draderio.alarmflexcore.CleanState;
import com.draderio.alarmflexcore.WakeupActivity;
import com.draderio.alarmflexcore.service.MediaPlayerForegroundService;
import com.draderio.alarmflexcore.service.MyBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest {
    private static final long MINUTE = 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        // Gives null when nothing is scheduled, which the tests use to show that no alarm was set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Starts the flow with the alarm time set that many minutes from now, and returns the scheduled
     * alarm's distance from now.
     */
    private long startWithAlarmIn(int minutes) {
        Calendar alarm = Calendar.getInstance();
        // Calendar.add rolls over the day, and only the hour and minute are stored: at 23:59 with
        // 2 minutes the stored time is 00:01.
        alarm.add(Calendar.MINUTE, minutes);
        AppPreferences.setAlarmHour(app, alarm.get(Calendar.HOUR_OF_DAY));
        AppPreferences.setAlarmMinute(app, alarm.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        AlarmScheduler.startAlarmFlow(Robolectric.buildActivity(Activity.class).setup().get());

        ShadowAlarmManager.ScheduledAlarm scheduled = scheduledAlarm();
        assertEquals(MyBroadcastReceiver.class.getName(),
                shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AppPreferences.getWakeupMillis(app), scheduled.getTriggerAtMs());
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(scheduled.getTriggerAtMs());
        // Only hour, minute and second are compared, since the day it fires on depends on whether
        // that time is still ahead.
        assertEquals(alarm.get(Calendar.HOUR_OF_DAY), fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(alarm.get(Calendar.MINUTE), fires.get(Calendar.MINUTE));
        assertEquals(0, fires.get(Calendar.SECOND));
        // Example: at 10:30:45 with 2 minutes the alarm fires at 10:32:00, about 75 seconds ahead.
        // With -1 it fires at 10:29:00 the next day, about 23 hours 58 minutes ahead.
        return scheduled.getTriggerAtMs() - now;
    }

    @Test
    public void lullabyOnlyStartsTheFlowWithoutAnAlarm() {
        AppPreferences.setLullabyActive(app, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmScheduler.startAlarmFlow(activity);

        assertTrue(AppPreferences.isAlarmActive(app));
        assertEquals(AppPreferences.PickerMode.LULLABY, AppPreferences.getPickerMode());
        // With only the lullaby on, no alarm is scheduled, and the flow goes straight to the
        // wakeup screen and finishes the caller.
        assertNull(scheduledAlarm());
        assertEquals(WakeupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAlarmFiresTodayWhenStillAheadAndElseTomorrow() {
        AppPreferences.setWakeupActive(app, true);
        long ahead = startWithAlarmIn(2);
        // The scheduler keeps the milliseconds of its own clock, less than one second.
        assertTrue(ahead > 0 && ahead < 2 * MINUTE + 1000);

        long passed = startWithAlarmIn(-1);
        // A minute already passed today moves the alarm to tomorrow, so the distance lies between
        // 23 and 24 hours.
        assertTrue(passed > 23 * 60 * MINUTE && passed <= 24 * 60 * MINUTE);
    }

    @Test
    public void theFiringAlarmOpensTheWakeupScreenInWakeupMode() throws Exception {
        AppPreferences.setWakeupActive(app, true);
        startWithAlarmIn(5);
        // Drops any earlier starts so the checks below see only what the firing started.
        shadowOf(app).clearNextStartedActivities();
        // Sending the pending intent delivers the broadcast, and idling the main looper runs the
        // receiver.
        scheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppPreferences.PickerMode.WAKEUP, AppPreferences.getPickerMode());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeupActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is started from a context that is not an activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(MediaPlayerForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppPreferences.setAlarmActive(app, false);
        AppPreferences.setPickerMode(AppPreferences.PickerMode.AUTO);
        // With the alarm off, the receiver leaves the mode as it was and starts no screen.
        new MyBroadcastReceiver().onReceive(app, new Intent());
        assertEquals(AppPreferences.PickerMode.AUTO, AppPreferences.getPickerMode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootRestoresAnActiveAlarm() {
        AppPreferences.setWakeupActive(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The wakeup switch alone is not enough: without the alarm flag, boot schedules nothing
        // and starts no service.
        assertNull(scheduledAlarm());
        assertNull(shadowOf(app).getNextStartedService());

        AppPreferences.setAlarmActive(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyBroadcastReceiver.class.getName(),
                shadowOf(scheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(MediaPlayerForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
