/*
 * Robolectric tests of the MediaDatabase singleton against MediaInfo rows from Tracks.insert,
 * which gives each row the same count in every play-count column. The first test shows which rows
 * and columns each PlayType reset clears; the second covers pick lists, their order, path lookups
 * and the distinct path list.
 */
package com.draderio.alarmflexcore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.draderio.alarmflexcore.CleanState;
import com.draderio.alarmflexcore.Tracks;
import com.draderio.alarmflexcore.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    private final MediaDatabase db = MediaDatabase.INSTANCE;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
    }

    @Test
    public void resetPlayCountClearsTheCountOfItsPlayType() {
        Tracks.insert("/music/lullaby.mp3", "lullaby", 100, 4, true, false);
        Tracks.insert("/music/wakeup.mp3", "wakeup", 600, 5, false, true);

        // LULLABY zeroes num_plays_lullaby on the lullaby pick only and leaves num_plays; WAKEUP
        // likewise touches only the wakeup pick, while AUTO zeroes num_plays on both rows.
        db.resetPlayCount(MediaItem.PlayType.LULLABY);
        assertEquals("0", Tracks.valueOf("/music/lullaby.mp3", "num_plays_lullaby"));
        assertEquals("5", Tracks.valueOf("/music/wakeup.mp3", "num_plays_lullaby"));
        assertEquals("4", Tracks.valueOf("/music/lullaby.mp3", "num_plays"));

        db.resetPlayCount(MediaItem.PlayType.WAKEUP);
        assertEquals("0", Tracks.valueOf("/music/wakeup.mp3", "num_plays_wakeup"));
        assertEquals("4", Tracks.valueOf("/music/lullaby.mp3", "num_plays_wakeup"));

        db.resetPlayCount(MediaItem.PlayType.AUTO);
        assertEquals("0", Tracks.valueOf("/music/lullaby.mp3", "num_plays"));
        assertEquals("0", Tracks.valueOf("/music/wakeup.mp3", "num_plays"));
    }

    @Test
    public void picksComeLeastPlayedFirstAndLookupsTakeTheNewestRow() {
        Tracks.insert("/music/a.mp3", "a", 300, 2, true, false);
        Tracks.insert("/music/b.mp3", "b", 200, 1, true, false);
        Tracks.insert("/music/c.mp3", "c", 100, 1, true, false);
        Tracks.insert("/music/d.mp3", "d", 100, 0, false, true);
        ContentValues oddFlag = new ContentValues();
        oddFlag.put("is_wakeup_pick", 2);
        // A flag of 2 rather than 1: the test expects that row not to read as a wakeup pick, and
        // the wakeup list to hold only d.
        db.database.update("MediaInfo", oddFlag, "full_path=?", new String[]{"/music/a.mp3"});

        List<MediaItem> picks = db.getLullabyPicks();
        assertEquals(3, picks.size());
        // Fewest plays first: c and b (one play each) come before a (two), with c ahead of b in
        // the tie.
        assertEquals("c", picks.get(0).trackTitle);
        assertEquals("b", picks.get(1).trackTitle);
        assertEquals("a", picks.get(2).trackTitle);
        assertFalse(picks.get(2).isWakeupPick);
        assertEquals(1, db.getWakeupPicks().size());

        // A second row for an existing path: the lookup must return this newest title, and
        // getAllPaths counts the path once, giving 4 from 5 rows.
        Tracks.insert("/music/a.mp3", "a again", 300, 0, false, false);
        MediaDatabase.TrackLookup lookup = db.findTrack("/music/a.mp3");
        assertTrue(lookup.found);
        assertEquals("a again", lookup.title);
        assertFalse(db.findTrack("/music/none.mp3").found);
        assertEquals(4, db.getAllPaths().size());
    }
}
