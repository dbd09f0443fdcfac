package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helper.
 */
public final class a_2 {
    /**
     * Asks for the permissions with request code 1, the code PermissionHelper checks.
     */
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
