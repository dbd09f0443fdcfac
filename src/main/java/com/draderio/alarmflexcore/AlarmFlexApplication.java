package com.draderio.alarmflexcore;

import a.a.a.a.c;

import android.app.Application;
import android.util.Log;

import com.draderio.alarmflexcore.d.LogDispatcher;

public class AlarmFlexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // c.a runs before the tree is planted, so no message reaches ReleaseLogTree before that
        // call.
        c.a(this, new com.a.a.a_2());
        LogDispatcher.plant(new ReleaseLogTree());
    }

    private static final class ReleaseLogTree extends LogDispatcher.LogTree {
        private ReleaseLogTree() {
        }

        @Override
        public final void logMessage(int priority, String tag, String message, Throwable throwable) {
            // VERBOSE and DEBUG stop here. Every other priority is forwarded.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            com.a.a.a_2.a(priority, tag, message);

            // A throwable is passed on only at ERROR and WARN. At others only the message is
            // sent.
            if (throwable != null) {
                if (priority == Log.ERROR) {
                    com.a.a.a_2.a(throwable);
                } else if (priority == Log.WARN) {
                    com.a.a.a_2.a(throwable);
                }
            }
        }
    }
}
