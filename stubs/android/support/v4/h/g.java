package android.support.v4.h;

import android.view.MenuItem;

/**
 * Stand-in for the support library's menu item helper.
 */
public final class g {
    /**
     * Shows the item in the action bar if there is room.
     */
    public static void a(MenuItem item) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
