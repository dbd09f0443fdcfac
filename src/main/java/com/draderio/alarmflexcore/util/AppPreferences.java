/*
 * Reads and writes the app's persisted settings through two stores. A private named
 * SharedPreferences file holds alarm state, times, first-run flags and snooze minutes, and the
 * default SharedPreferences holds volume, snooze-length and quote settings. Each getter supplies
 * its own default when a key is absent, so first-run values come from these methods. Picker mode
 * is the exception: it lives only in a static field, is lost when the process ends, and reads as
 * AUTO until set.
 */
package com.draderio.alarmflexcore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Methods for handling AlarmFlex app preferences
 */
public final class AppPreferences {
    /**
     * Key names inside GLOBAL_PREF_FILE_NAME; renaming a string leaves values already saved under
     * the old key unreachable.
     */
    final static String ALARM_HOUR = "alarmHour";
    final static String ALARM_MINUTE = "alarmMinute";
    final static String SNOOZE_MINUTE = "snoozeMinute";
    final static String WAKEUP_ACTIVE = "wakeupActive";
    final static String WAKEUP_MILIS = "wakeupMilis";
    final static String LULLABY_ACTIVE = "lullabyActive";
    final static String ALARM_ACTIVE = "alarmActive";
    final static String PICKER_MODE_LULLABY = "isPickerModeAutoLullaby";
    final static String PICKER_MODE_WAKEUP = "isPickerModeAutoWakeup";
    final static String FIRST_BOOT_MAIN = "isFirstBootMain";
    final static String FIRST_PERMISSION_CHECK = "isFirstPermissionCheck";
    /**
     * MODE_PRIVATE makes this file private to the app. Each setter writes one key with commit(), which
     * writes synchronously on the calling thread.
     */
    final static String GLOBAL_PREF_FILE_NAME = "GlobalPrefsFile";

    private static boolean loaded = false;
    /**
     * 0 means never set, which getPickerMode maps to AUTO; this value is not persisted.
     */
    private static int pickerMode = 0;

    /**
     * Picker modes
     */
    static public final class PickerMode {
        public static final int LULLABY = 1;

        public static final int WAKEUP = 2;

        /**
         * Used when no picker mode has been set
         */
        public static final int AUTO = 3;

        private static final int[] MODES = new int[]{LULLABY, WAKEUP, AUTO};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return MODES.clone();
        }

        protected PickerMode() {
        }
    }

    public static boolean isPickerModeAutoLullaby(Context c) {
        // Defaults to true, so auto mode stays on until it is explicitly turned off.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PICKER_MODE_LULLABY, true);
    }

    public static void setPickerModeAutoLullaby(Context c, boolean autoMode) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PICKER_MODE_LULLABY, autoMode);
        editor.commit();
    }

    public static boolean isPickerModeAutoWakeup(Context c) {
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PICKER_MODE_WAKEUP, true);
    }

    public static void setPickerModeAutoWakeup(Context c, boolean autoMode) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PICKER_MODE_WAKEUP, autoMode);
        editor.commit();
    }

    public static int getPickerMode() {
        // Only 0 is mapped; any other value, including one outside LULLABY, WAKEUP and AUTO, is
        // returned as set.
        if (pickerMode == 0)
            return PickerMode.AUTO;
        return pickerMode;
    }

    public static void setPickerMode(int currentPickerMode) {
        pickerMode = currentPickerMode;
    }

    public static boolean isFirstBootMain(Context c) {
        // True until markFirstBootMainDone has run once; nothing in this class sets the flag back
        // to true.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_BOOT_MAIN, true);
    }

    public static void markFirstBootMainDone(Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(AppPreferences.FIRST_BOOT_MAIN, false);
        editor.commit();
    }

    public static boolean isFirstPermissionCheck(Context c) {
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_PERMISSION_CHECK, true);
    }

    public static void markFirstPermissionCheckDone(Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(AppPreferences.FIRST_PERMISSION_CHECK, false);
        editor.commit();
    }

    public static boolean isAlarmActive(Context c) {
        // The alarm, lullaby and wakeup active flags all default to false.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(ALARM_ACTIVE, false);
    }

    public static void setAlarmActive(Context c, boolean active) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ALARM_ACTIVE, active);
        editor.commit();
    }

    public static int getAlarmHour(Context c) {
        // Hour and minute both default to 0, so an alarm scheduled before any time has been saved
        // targets 00:00.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(ALARM_HOUR, 0);
    }

    public static int getAlarmMinute(Context c) {
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(ALARM_MINUTE, 0);
    }

    public static void setAlarmHour(Context c, int hour) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(ALARM_HOUR, hour);
        editor.commit();
    }

    public static void setAlarmMinute(Context c, int minute) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(ALARM_MINUTE, minute);
        editor.commit();
    }

    public static int getSnoozeMinute(Context c) {
        // Defaults to 0, which adds nothing when AlarmScheduler schedules a snooze. This is a
        // separate value from getWakeupSnoozeMinutes, which reads a string from the default
        // preferences.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(SNOOZE_MINUTE, 0);
    }

    public static void setSnoozeMinute(Context c, int snoozeMinute) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(SNOOZE_MINUTE, snoozeMinute);
        editor.commit();
    }

    public static boolean isLullabyActive(Context c) {
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(LULLABY_ACTIVE, false);
    }

    public static void setLullabyActive(Context c, boolean active) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LULLABY_ACTIVE, active);
        editor.commit();
    }

    public static boolean isWakeupActive(Context c) {
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(WAKEUP_ACTIVE, false);
    }

    public static void setWakeupActive(Context c, boolean active) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(WAKEUP_ACTIVE, active);
        editor.commit();
    }

    public static long getWakeupMillis(Context c) {
        // 0 when no alarm has been scheduled yet.
        return c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(WAKEUP_MILIS, 0);
    }

    public static void setWakeupMillis(Context c, long millis) {
        SharedPreferences.Editor editor = c.getSharedPreferences(GLOBAL_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(WAKEUP_MILIS, millis);
        editor.commit();
    }

    public static boolean isChangeVolumeLullaby(Context c) {
        // These settings live in the default preferences, separate from GLOBAL_PREF_FILE_NAME, and
        // are looked up by these literal key strings.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("change_volume_lullaby", false);
    }

    public static int getVolumeLullaby(Context c) {
        // Stored as a string and parsed on every read, so a non-numeric value throws
        // NumberFormatException; the default is 20 when absent.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("volume_lullaby", "20"));
    }

    public static boolean isChangeVolumeWakeup(Context c) {
        // Defaults to true, unlike the lullaby volume flag.
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("change_volume_wakeup", true);
    }

    public static int getVolumeWakeup(Context c) {
        // Defaults to 80 when absent and is parsed the same way as getVolumeLullaby.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("volume_wakeup", "80"));
    }

    public static int getWakeupSnoozeMinutes(Context c) {
        // Defaults to 3 when absent and is parsed like the volume settings.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("preferences_wakeup_snooze_minutes", "3"));
    }

    public static boolean isWakeupShowQuote(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("preferences_wakeup_show_quote", true);
    }
}
