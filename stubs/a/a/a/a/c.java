package a.a.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service's starter: it logs the kit it is started with.
 */
public final class c {
    public static void a(Context context, Object kit) {
        Log.i("CrashReport", "started for " + context.getPackageName() + " with " + kit.getClass().getName());
    }
}
