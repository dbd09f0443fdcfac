/*
 * Reads a named column of the cursor's current row as a string, an integer or a boolean;
 * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor.
 */
package com.draderio.alarmflexcore.database;

import android.database.Cursor;

import com.draderio.alarmflexcore.d.LogDispatcher;

public final class CursorUtils {
    public static String readString(final Cursor cursor, final String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static Integer readInt(final Cursor cursor, final String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public static Boolean readBoolean(final Cursor cursor, final String columnName) {
        Boolean bool = false;
        final Integer i = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        if (i != null) {
            // Booleans are stored as integers, so 0 gives false and 1 gives true; any other value,
            // such as 2, is logged and read as false. Stack index 2 names the caller of
            // readBoolean, for example MediaItem.fromCursor.
            if (i == 0) {
                bool = false;
            } else if (i == 1) {
                bool = true;
            } else {
                final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                final String error = stackTraceElements[2].getMethodName() + ": Cannot convert to Boolean, the sqlite value has got an unexpected value: " + i;
                LogDispatcher.error(Thread.currentThread().getStackTrace()[2].getClassName(), error);
            }
        }
        return bool;
    }
}
