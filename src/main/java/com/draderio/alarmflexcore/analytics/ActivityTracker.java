/*
 * Passes the activity's local class name, under the "&cd" key, to the object that l.a returns for
 * the activity. On stop, it decrements that object's field a without letting it go below zero.
 * When the field reaches exactly zero, it schedules a task on a new timer instead of acting at
 * once.
 */
package com.draderio.alarmflexcore.analytics;

import android.app.Activity;

import com.google.a.a.a.ai;
import com.google.a.a.a.l;
import com.google.a.a.a.t;
import com.google.a.a.a.z;

import java.util.Timer;

public final class ActivityTracker {
    public static void sendScreenView(final Activity activity) {
        final ai googleAnalytics = l.a(activity);
        googleAnalytics.a("&cd", activity.getLocalClassName());
        googleAnalytics.a(z.b().a());
    }

    /**
     * Here the name travels on the built value itself, as the local class name, an underscore and
     * the suffix; for example, MainActivity with suffix "night" gives "MainActivity_night".
     */
    public static void sendScreenViewWithSuffix(final Activity activity, final String suffix) {
        l.a(activity).a(
                z.b().a("&cd", activity.getLocalClassName() + "_" + suffix).a()
        );
    }

    public static void onActivityStop(final Activity activity) {
        final l googleAnalytics = l.a(activity);
        t.a().a(t.a_2.EASY_TRACKER_ACTIVITY_STOP);
        googleAnalytics.a--;
        // The clamp keeps extra stop calls from driving the field below zero, so the timer branch
        // below fires only on the step down to exactly zero.
        googleAnalytics.a = Math.max(0, googleAnalytics.a);
        googleAnalytics.b = googleAnalytics.c.a();
        // Once no activity is active, wait a moment before treating the app as stopped
        if (googleAnalytics.a == 0) {
            googleAnalytics.a();
            googleAnalytics.e = googleAnalytics.new a_2((byte) 0);
            googleAnalytics.d = new Timer("waitForActivityStart");
            // schedule(task, delay) runs the task once, 1000 ms later, on the timer's own
            // background thread named "waitForActivityStart".
            googleAnalytics.d.schedule(googleAnalytics.e, 1000L);
        }
    }
}
