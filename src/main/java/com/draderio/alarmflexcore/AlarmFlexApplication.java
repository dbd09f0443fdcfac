package com.draderio.alarmflexcore;

import a.a.a.a.c;

import android.app.Application;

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
            // Priorities 2 and 3 stop here. Every other priority is forwarded.
            if (priority == 2 || priority == 3) {
                return;
            }

            com.a.a.a_2.a(priority, tag, message);

            // A throwable is passed on only at priorities 6 and 5. At others only the message is
            // sent.
            if (throwable != null) {
                if (priority == 6) {
                    com.a.a.a_2.a(throwable);
                } else if (priority == 5) {
                    com.a.a.a_2.a(throwable);
                }
            }
        }
    }
}
