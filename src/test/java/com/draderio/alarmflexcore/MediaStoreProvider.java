/*
 * Serves MediaStore audio queries in tests from an in-memory SQLite table. add inserts a track,
 * and query runs the caller's projection, selection, arguments and sort order on that table for
 * any URI. The write methods of the provider interface change nothing.
 */
package com.draderio.alarmflexcore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's MediaStore for tests: the audio table in memory, answering queries with their own
 * projection, selection and order.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        // Robolectric creates the provider, calls onCreate and maps the media authority to it, so
        // MediaStore URIs resolve here.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, for as long as this provider.
        db = SQLiteDatabase.create(null);
        // _id is an integer primary key, so SQLite numbers the rows itself.
        db.execSQL("create table audio (_id integer primary key, artist text, album text, title text, "
                + "_display_name text, _data text, is_music integer, duration integer, is_podcast integer)");
        return true;
    }

    public void add(String path, String artist, String album, String title, String displayName) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("artist", artist);
        values.put("album", album);
        values.put("title", title);
        values.put("_display_name", displayName);
        // Fixed values: each added row is music, one minute long (60000 ms) and not a podcast.
        values.put("is_music", 1);
        values.put("duration", 60000);
        values.put("is_podcast", 0);
        db.insert("audio", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
