package com.google.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the analytics service's app tracker: one per app, with the activity count and the
 * timer that notices when no activity starts after the last one stopped.
 */
public final class l extends ai {
    private static l tracker;

    /**
     * Activities running.
     */
    public int a;
    /**
     * Time of the last activity stop.
     */
    public long b;
    public final Clock c = new Clock();
    public Timer d;
    public TimerTask e;

    public static synchronized l a(Context context) {
        if (tracker == null) {
            tracker = new l();
        }
        return tracker;
    }

    /**
     * Cancels the wait for an activity start that is pending.
     */
    public void a() {
        if (d != null) {
            d.cancel();
            d = null;
        }
    }

    public static final class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Runs when no activity started within the wait: the app went to the background.
     */
    public final class a_2 extends TimerTask {
        public a_2(byte unused) {
        }

        @Override
        public void run() {
            Log.i("Analytics", "no activity since " + b + ": app in the background");
        }
    }
}
