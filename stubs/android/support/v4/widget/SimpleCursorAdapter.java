package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for the support library's cursor adapter, on android.widget.SimpleCursorAdapter, whose
 * ViewBinder it shares.
 */
public class SimpleCursorAdapter extends android.widget.SimpleCursorAdapter {
    public SimpleCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
