/*
 * Holds one MediaInfo row as public fields and picks the play counter that matches a play mode.
 * fromCursor reads the cursor's current row by column name, so the cursor must already be
 * positioned on a row and contain every listed column. The full-row queries in MediaDatabase meet
 * this; a missing column throws IllegalArgumentException.
 */
package com.draderio.alarmflexcore.model;

import android.database.Cursor;

import com.draderio.alarmflexcore.database.CursorUtils;

public final class MediaItem {
    public int id;
    public String fullPath;
    public String fileName;
    public String artistName;
    public String trackTitle;
    public String album;
    public int deviance;
    public Boolean isLullabyPick;
    public Boolean isWakeupPick;
    public int numPlays;
    public int numPlaysWakeup;
    public int numPlaysLullaby;
    public Boolean active;

    public static MediaItem fromCursor(Cursor cursor) {
        MediaItem mediaItem = new MediaItem();

        mediaItem.id = CursorUtils.readInt(cursor, "id");
        mediaItem.fullPath = CursorUtils.readString(cursor, "full_path");
        mediaItem.fileName = CursorUtils.readString(cursor, "file_name");
        mediaItem.artistName = CursorUtils.readString(cursor, "artist_name");
        mediaItem.trackTitle = CursorUtils.readString(cursor, "track_title");
        mediaItem.album = CursorUtils.readString(cursor, "album");
        mediaItem.deviance = CursorUtils.readInt(cursor, "deviance");
        // Both pick flags and active pass through readBoolean, so any stored value other than 1
        // comes out false.
        mediaItem.isLullabyPick = CursorUtils.readBoolean(cursor, "is_lullaby_pick");
        mediaItem.isWakeupPick = CursorUtils.readBoolean(cursor, "is_wakeup_pick");
        mediaItem.numPlays = CursorUtils.readInt(cursor, "num_plays");
        mediaItem.numPlaysWakeup = CursorUtils.readInt(cursor, "num_plays_wakeup");
        mediaItem.numPlaysLullaby = CursorUtils.readInt(cursor, "num_plays_lullaby");
        mediaItem.active = CursorUtils.readBoolean(cursor, "active");

        return mediaItem;
    }

    /**
     * Uses the same column choice as resetPlayCount: WAKEUP gives numPlaysWakeup, LULLABY gives
     * numPlaysLullaby, and AUTO or any other value gives numPlays. A null playType throws.
     */
    public final int getPlayCount(PlayType playType) {
        if (playType.equals(PlayType.AUTO)) {
            return numPlays;
        } else if (playType.equals(PlayType.WAKEUP)) {
            return numPlaysWakeup;
        } else if (playType.equals(PlayType.LULLABY)) {
            return numPlaysLullaby;
        }
        return numPlays;
    }

    public enum PlayType {
        AUTO,
        WAKEUP,
        LULLABY
    }
}
