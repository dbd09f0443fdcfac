package com.draderio.alarmflexcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.draderio.alarmflexcore.database.MediaDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * MediaInfo rows and music files for tests.
 */
public final class Tracks {
    /**
     * A file that exists, in the app's cache folder.
     */
    public static String file(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        return file.getPath();
    }

    /**
     * Inserts a MediaInfo row with the same count for every play type, and returns its id.
     */
    public static long insert(String path, String title, int deviance, int plays, boolean lullabyPick, boolean wakeupPick) {
        MediaDatabase.INSTANCE.init(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("full_path", path);
        values.put("file_name", new File(path).getName());
        values.put("track_title", title);
        values.put("artist_name", "Artist of " + title);
        values.put("album", "");
        values.put("deviance", deviance);
        values.put("num_plays", plays);
        values.put("num_plays_lullaby", plays);
        values.put("num_plays_wakeup", plays);
        values.put("is_lullaby_pick", lullabyPick ? 1 : 0);
        values.put("is_wakeup_pick", wakeupPick ? 1 : 0);
        values.put("active", 1);
        return MediaDatabase.INSTANCE.database.insert("MediaInfo", null, values);
    }

    /**
     * The column of the row with that path, or null when there is no such row.
     */
    public static String valueOf(String path, String column) {
        try (Cursor cursor = MediaDatabase.INSTANCE.database.query("MediaInfo", new String[]{column}, "full_path=?",
                new String[]{path}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
