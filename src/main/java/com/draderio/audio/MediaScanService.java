/*
 * Background scan that syncs the MediaInfo table with the device's music: it queries MediaStore
 * for music tracks of suitable length, refreshes the metadata of known tracks that have an empty
 * title, inserts new ones with deviance 0, deletes stored paths the scan did not see, and finally
 * runs DevianceUpdater. IntentService runs onHandleIntent on a worker thread, so the database and
 * decoding work stays off the main thread; MediaScanStarter starts it.
 */
package com.draderio.audio;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.model.MediaItem;
import com.draderio.audio.model.SongDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaScanService extends IntentService {
    public MediaScanService() {
        super("MediaScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A failed init is only logged; the scan still goes ahead, and any later database
            // error is caught below.
            MediaDatabase.INSTANCE.init(this);
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Could not init DB");
        }
        try {
            // duration is in milliseconds, so only tracks between 10 seconds and 10 minutes
            // qualify; is_podcast is filtered only on FROYO and later.
            String where = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? "is_music != 0 and duration > 10000 and duration < 600000 and is_podcast = 0 " : "is_music != 0 and duration > 10000 and duration < 600000 ";
            String[] projection = new String[]{"_id", "artist", "album", "title", "_display_name", "_data"};
            String sortOrder = null;
            // A null cursor is treated as missing external storage; the exception skips the scan
            // but not the deviance update at the end.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, sortOrder);
            if (cursor == null) {
                throw new Exception("SD card is not mounted");
            }
            List<SongDetails> songs = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns are read by index into the projection above, passed in the order _data,
                // artist, album, title, _display_name.
                songs.add(new SongDetails(cursor.getString(5), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
            cursor.close();
            // Maps each stored path to a flag; paths met in this scan are set to true below.
            Map<String, Boolean> currentlyStored = MediaDatabase.INSTANCE.getAllPaths();
            for (SongDetails song : songs) {
                // Skip video and subtitle files that MediaStore may report as music
                if (!(song.filePath.endsWith(".avi") || song.filePath.endsWith(".mpg") || song.filePath.endsWith(".3g2") || song.filePath.endsWith(".3gp") || song.filePath.endsWith(".asf") || song.filePath.endsWith(".m4v") || song.filePath.endsWith(".rm") || song.filePath.endsWith(".srt") || song.filePath.endsWith(".swf") || song.filePath.endsWith(".vob") || song.filePath.endsWith(".wmv") || song.filePath.endsWith(".mov") || song.filePath.endsWith(".mp4"))) {
                    MediaDatabase.TrackLookup trackLookup = MediaDatabase.INSTANCE.findTrack(song.filePath);
                    if (trackLookup.found) {
                        // Only tracks whose stored title is null or empty get their file name,
                        // artist, title and album rewritten from MediaStore; the others keep what
                        // is stored.
                        if (trackLookup.title == null || trackLookup.title.equals("")) {
                            MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
                            ContentValues values = new ContentValues();
                            values.put("file_name", song.displayName);
                            values.put("artist_name", song.artist);
                            values.put("track_title", song.title);
                            values.put("album", song.album);
                            mediaDatabase.database.update("MediaInfo", values, "full_path=?", new String[]{song.filePath});
                        }
                        // Marking the path as seen keeps it out of the deletion pass; a found
                        // track missing from the map is only logged.
                        if (currentlyStored.containsKey(song.filePath)) {
                            currentlyStored.put(song.filePath, true);
                        } else {
                            LogDispatcher.debug("Something went wrong. The media info exists in db, but was not present before: " + song.filePath);
                        }
                    } else {
                        // New tracks start with deviance 0 so that DevianceUpdater measures them
                        // at the end of this scan; play counts start at zero and active is set.
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.id = -1;
                        mediaItem.fullPath = song.filePath;
                        mediaItem.fileName = song.displayName;
                        mediaItem.artistName = song.artist;
                        mediaItem.trackTitle = song.title;
                        mediaItem.album = song.album;
                        mediaItem.deviance = 0;
                        mediaItem.numPlays = 0;
                        mediaItem.numPlaysLullaby = 0;
                        mediaItem.numPlaysWakeup = 0;
                        mediaItem.active = true;
                        // The path is looked up again just before writing; replace inserts the
                        // row, or replaces a row it conflicts with.
                        if (!MediaDatabase.INSTANCE.findTrack(song.filePath).found) {
                            MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
                            ContentValues values = new ContentValues();
                            values.put("full_path", mediaItem.fullPath);
                            values.put("file_name", mediaItem.fileName);
                            values.put("artist_name", mediaItem.artistName);
                            values.put("track_title", mediaItem.trackTitle);
                            values.put("album", mediaItem.album);
                            values.put("deviance", mediaItem.deviance);
                            values.put("num_plays", mediaItem.numPlays);
                            values.put("num_plays_wakeup", mediaItem.numPlaysWakeup);
                            values.put("num_plays_lullaby", mediaItem.numPlaysLullaby);
                            // The Boolean is stored as 1 or 0, and null is also written as 0.
                            values.put("active", mediaItem.active == null ? 0 : mediaItem.active ? 1 : 0);
                            mediaDatabase.database.replace("MediaInfo", null, values);
                        }
                    }
                }
            }
            // Entries never marked as seen during this scan are gone from the device
            for (Map.Entry<String, Boolean> entry : currentlyStored.entrySet()) {
                // Tracks inserted above are not in this map, so only paths stored before the scan
                // can be deleted.
                if (!entry.getValue()) {
                    MediaDatabase.INSTANCE.deleteByPath(entry.getKey());
                    LogDispatcher.debug("The song: " + entry.getKey() + " no longer exists");
                }
            }
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error populating media info");
        }
        // Outside both try blocks, so it runs even when the scan itself failed.
        DevianceUpdater.updateAllDeviance();
    }
}
