package com.a.a;

import android.util.Log;

/**
 * Stand-in for the crash-report kit: it logs the messages and throwables it is given under the tag
 * "CrashReport" instead of sending them.
 */
public final class a_2 {
    private static final String TAG = "CrashReport";

    public static void a(int priority, String tag, String message) {
        Log.println(priority, TAG, tag == null ? message : tag + ": " + message);
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
