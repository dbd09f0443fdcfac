/*
 * Builds the picker's track list as one raw SQL query over MediaInfo, ordered by a column and
 * direction that the caller passes in.
 */
package com.draderio.alarmflexcore.trackpicker;

import android.database.Cursor;

import com.draderio.alarmflexcore.database.MediaDatabase;

public final class TrackQueries {
    // Tracks without a computed deviance get the placeholder 33333333 so they sort after the rated ones
    static Cursor queryTracks(String column, String order) {
        // UNION takes column names from the first branch, so the placeholder lands in the deviance
        // column; rows with a negative deviance match neither branch and are left out.
        return MediaDatabase.INSTANCE.openDatabase().getReadableDatabase().rawQuery("select * from (SELECT id as _id, full_path, file_name, artist_name, track_title, album, is_lullaby_pick, is_wakeup_pick, deviance FROM MediaInfo WHERE deviance > 0 ) UNION select * from ( SELECT id as _id, full_path, file_name, artist_name, track_title, album, is_lullaby_pick, is_wakeup_pick, 33333333  FROM MediaInfo WHERE deviance = 0 OR deviance IS NULL) ORDER BY " + column + " COLLATE NOCASE " + order, null);
    }
}
