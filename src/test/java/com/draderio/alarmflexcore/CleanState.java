/*
 * Resets the static state that tests touch. It clears MediaDatabase's private helper through
 * reflection, closes the open database so the next init opens a new one, clears the pending alarm
 * intent and sets picker mode 0.
 */
package com.draderio.alarmflexcore;

import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;

import java.lang.reflect.Field;

/**
 * The app's static state outlives one Robolectric test: each test starts from this clean state.
 */
public final class CleanState {
    public static void reset() throws Exception {
        Field helper = MediaDatabase.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(MediaDatabase.INSTANCE, null);
        if (MediaDatabase.INSTANCE.database != null) {
            MediaDatabase.INSTANCE.database.close();
            MediaDatabase.INSTANCE.database = null;
        }
        AlarmScheduler.pendingAlarmIntent = null;
        AppPreferences.setPickerMode(0);
    }
}
