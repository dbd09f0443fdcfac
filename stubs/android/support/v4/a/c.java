package android.support.v4.a;

import android.content.Context;

/**
 * Stand-in for the support library's context helper.
 */
public final class c {
    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
