/*
 * Wraps one SQLite file in an enum singleton that owns the open helper and the writable database;
 * init must run before any query method. The schema version equals the number of Migration steps:
 * a new file replays all of them, and an upgrade replays only those after the stored version. The
 * query methods read and update the MediaInfo table, matching rows by full_path and keeping
 * separate play counters and pick flags for the wakeup and lullaby modes.
 */
package com.draderio.alarmflexcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draderio.alarmflexcore.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MediaDatabase {
    INSTANCE;
    /**
     * Set by openDatabase and null until init has run, so every query method depends on init being
     * called first.
     */
    public SQLiteDatabase database;
    private Context context;
    private DatabaseHelper helper;

    /**
     * Entry i moves the schema from version i to i+1, and the array length is the database
     * version. New steps must be appended and never reordered, because installed databases resume
     * from their stored version.
     */
    private static final Migration[] MIGRATIONS = new Migration[]{
            new Migration() {
                @Override
                public final void migrate(SQLiteDatabase database) {
                    String create = "create table Quotes (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "text text, " +
                            "integer num_reads " +
                            ");";
                    database.execSQL(create);
                    create = "create table MediaInfo (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "full_path text, " +
                            "file_name text, " +
                            "deviance integer, " +
                            "num_plays integer, " +
                            "active integer " +
                            ");";
                    database.execSQL(create);
                }
            },
            new Migration() {
                @Override
                public final void migrate(SQLiteDatabase database) {
                    String alter = "ALTER TABLE MediaInfo ADD COLUMN is_lullaby_pick integer";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN is_wakeup_pick integer";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN artist_name text";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN track_title text";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN album text";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN num_plays_wakeup integer";
                    database.execSQL(alter);
                    alter = "ALTER TABLE MediaInfo ADD COLUMN num_plays_lullaby integer";
                    database.execSQL(alter);

                    // Rows that existed before this step get 0 for both pick flags and empty
                    // strings for the three new text columns.
                    ContentValues values = new ContentValues();
                    values.put("is_lullaby_pick", 0);
                    values.put("is_wakeup_pick", 0);
                    values.put("artist_name", "");
                    values.put("track_title", "");
                    values.put("album", "");
                    database.update("MediaInfo", values, null, null);
                }
            },
    };

    public final void init(final Context theContext) {
        // Only the first call, while helper is still null, stores the context and opens the
        // database; later calls keep the first context.
        if (helper == null) {
            context = theContext;
            helper = new DatabaseHelper(context);
            openDatabase();
        }
    }

    public final DatabaseHelper openDatabase() {
        // On first use, getWritableDatabase creates or upgrades the file through DatabaseHelper,
        // so this call may run the migrations.
        database = helper.getWritableDatabase();
        // Busy-wait until no thread holds the database lock
        while (database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()) {
        }
        return helper;
    }

    public final void resetPlayCount(MediaItem.PlayType playType) {
        ContentValues values = new ContentValues();
        String whereClause = null;
        // AUTO, like any other non-null value, resets num_plays on every row. WAKEUP and LULLABY
        // reset only their own counter, and only on rows picked for that mode; for example, WAKEUP
        // runs UPDATE MediaInfo SET num_plays_wakeup=0 WHERE is_wakeup_pick = 1. A null playType
        // throws.
        if (playType.equals(MediaItem.PlayType.AUTO)) {
            values.put("num_plays", 0);
        } else if (playType.equals(MediaItem.PlayType.WAKEUP)) {
            values.put("num_plays_wakeup", 0);
            whereClause = "is_wakeup_pick = 1";
        } else if (playType.equals(MediaItem.PlayType.LULLABY)) {
            values.put("num_plays_lullaby", 0);
            whereClause = "is_lullaby_pick = 1";
        } else {
            values.put("num_plays", 0);
        }
        database.update("MediaInfo", values, whereClause, null);
    }

    /**
     * Ordering by id descending makes the newest row for a path win. If no row matches, found is
     * false and the title is empty.
     */
    public final TrackLookup findTrack(String fullPath) {
        final Cursor cursor = database.query("MediaInfo",
                new String[]{"id", "track_title"}, "full_path=?", new
                        String[]{fullPath}, null, null, "id desc");
        TrackLookup trackLookup;
        if (cursor.getCount() > 0) {
            // From the cursor's start position before the first row, moveToNext lands on row one;
            // index 1 is track_title in the projection above.
            cursor.moveToNext();
            trackLookup = new TrackLookup(true, cursor.getString(1));
        } else {
            trackLookup = new TrackLookup(false, "");
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return trackLookup;
    }

    public final void setDeviance(String fullPath, int deviance) {
        ContentValues values = new ContentValues();
        values.put("deviance", deviance);
        // Updates every row with exactly this path; a path with no rows changes nothing.
        database.update("MediaInfo", values, "full_path=?", new String[]{fullPath});
    }

    public final List<MediaItem> getLullabyPicks() {
        List<MediaItem> mediaItemList = new ArrayList<>();
        // Returns at most 20 lullaby picks, least-played in lullaby mode first, with ties broken
        // by lower deviance; query takes the limit as a string.
        Cursor cursor = database.query("MediaInfo", null, "is_lullaby_pick = 1", null, null, null, "num_plays_lullaby asc, deviance ASC", "20");
        if (cursor.moveToFirst()) {
            do {
                mediaItemList.add(MediaItem.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mediaItemList;
    }

    public final List<MediaItem> getWakeupPicks() {
        List<MediaItem> mediaItemList = new ArrayList<>();
        // Same as getLullabyPicks, but uses the wakeup flag and the wakeup play counter.
        Cursor cursor = database.query("MediaInfo", null, "is_wakeup_pick = 1", null, null, null, "num_plays_wakeup asc, deviance ASC", "20");
        if (cursor.moveToFirst()) {
            do {
                mediaItemList.add(MediaItem.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mediaItemList;
    }

    public final Map<String, Boolean> getAllPaths() {
        Map<String, Boolean> mediaItemMap = new HashMap<>();
        Cursor cursor = database.query("MediaInfo", new String[]{"full_path"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Each stored path becomes a key mapped to false; duplicate paths collapse into
                // one key.
                mediaItemMap.put(CursorUtils.readString(cursor, "full_path"), false);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mediaItemMap;
    }

    public final void deleteByPath(String fullPath) {
        database.delete("MediaInfo", "full_path=?", new String[]{fullPath});
    }

    /**
     * Base step whose migrate does nothing; each array entry overrides it with its own schema
     * change.
     */
    private static class Migration {
        public void migrate(SQLiteDatabase database) {
        }
    }

    /**
     * Result of findTrack. It is a non-static inner class, so each instance holds a reference to
     * the enum instance.
     */
    public final class TrackLookup {
        public final boolean found;
        public final String title;

        public TrackLookup(final boolean isFound, final String theTitle) {
            found = isFound;
            title = theTitle;
        }
    }

    public static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context theContext) {
            // The version is MIGRATIONS.length, 2 here, so appending a step makes existing
            // installs run onUpgrade on their next open.
            super(theContext, "alarmzen.db", null, MIGRATIONS.length);
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
            // A fresh file replays every step in order, so it reaches the same schema as an
            // upgraded one.
            for (int i = 0; i < MIGRATIONS.length; i++) {
                MIGRATIONS[i].migrate(db);
            }
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Runs steps oldVersion through newVersion-1; for example, going from 1 to 2 runs only
            // MIGRATIONS[1], which adds the pick flags, the tag columns and the per-mode counters.
            for (int j = oldVersion; j < newVersion; j++) {
                MIGRATIONS[j].migrate(db);
            }
        }

        /**
         * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade, so an
         * older build opens a newer file and leaves its schema unchanged.
         */
        @Override
        public final void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            for (int j = oldVersion; j < newVersion; j++) {
                // Downgrades apply no migration
            }
        }
    }
}
