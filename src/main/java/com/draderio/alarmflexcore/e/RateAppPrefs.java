/*
 * Keeps rate-this-app state in the given SharedPreferences: a shown flag that markShown sets and
 * isShown reads (default false), plus a counter read with default 0.
 */
package com.draderio.alarmflexcore.e;

import android.content.SharedPreferences;

public final class RateAppPrefs {
    public SharedPreferences prefs;

    public RateAppPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final void markShown() {
        prefs.edit().putBoolean("rate_this_app_shown", true).commit();
    }

    public final boolean isShown() {
        return prefs.getBoolean("rate_this_app_shown", false);
    }

    public final int getCounter() {
        return prefs.getInt("rate_this_app_counter", 0);
    }

}
