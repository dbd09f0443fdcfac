/*
 * Robolectric tests of MediaScanService, which brings MediaStore entries into the track table and
 * measures new tracks, and of MediaScanStarter, which starts it. setUp registers
 * MediaStoreProvider, whose add() lists the entries the scan reads. song() places a test MP3 both
 * on disk and in that store. scan() runs the service's work directly, and the table is then read
 * through Tracks.valueOf.
 */
package com.draderio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.draderio.alarmflexcore.CleanState;
import com.draderio.alarmflexcore.MediaStoreProvider;
import com.draderio.alarmflexcore.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaScanServiceTest {
    private Application app;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mediaStore = MediaStoreProvider.register();
    }

    /**
     * Puts the test tone on the phone and lists it in the MediaStore.
     */
    private String song(String name) throws Exception {
        File file = new File(app.getFilesDir(), name + ".mp3");
        // The tone comes from the test resources under /media. A missing one gives a null stream,
        // and Files.copy then throws.
        try (InputStream tone = getClass().getResourceAsStream("/media/" + name + ".mp3")) {
            Files.copy(tone, file.toPath());
        }
        mediaStore.add(file.getPath(), "Artist", "Album", name, name + ".mp3");
        return file.getPath();
    }

    private static int deviance(String path) {
        // Integer.parseInt fails on null, so this also fails when the track has no row.
        return Integer.parseInt(Tracks.valueOf(path, "deviance"));
    }

    private static void scan() {
        // Calling onHandleIntent directly runs the whole scan on the test thread, so it is done
        // when scan() returns.
        MediaScanService service = Robolectric.buildIntentService(MediaScanService.class).create().get();
        service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), MediaScanService.class));
    }

    @Test
    public void aScanSyncsTheMediaStoreAndMeasuresNewTracks() throws Exception {
        String stored = new File(app.getFilesDir(), "stored.mp3").getPath();
        // This track is in the table and the MediaStore but was never copied to disk. The scan
        // fills its title from the MediaStore and leaves its deviance at 0.
        Tracks.insert(stored, "", 0, 0, false, false);
        mediaStore.add(stored, "Stored artist", "Stored album", "Stored", "stored.mp3");
        String gone = new File(app.getFilesDir(), "gone.mp3").getPath();
        Tracks.insert(gone, "Gone", 50, 0, false, false);
        mediaStore.add("/sdcard/Movies/clip.mp4", "Artist", "Album", "clip", "clip.mp4");
        String loud = song("loud");
        String soft = song("soft");

        scan();
        assertEquals("Stored", Tracks.valueOf(stored, "track_title"));
        assertEquals(0, deviance(stored));
        // Gone is in the table but not in the MediaStore, so the scan removes it, and the MP4 clip
        // is not added.
        assertNull(Tracks.valueOf(gone, "id"));
        assertNull(Tracks.valueOf("/sdcard/Movies/clip.mp4", "id"));
        assertEquals("loud.mp3", Tracks.valueOf(loud, "file_name"));
        assertEquals("Artist", Tracks.valueOf(loud, "artist_name"));
        assertTrue(deviance(soft) >= 8);
        assertTrue(deviance(loud) > deviance(soft));
    }

    @Test
    public void aTrackUnderEightStaysPendingAndTheRunGoesOn() throws Exception {
        String quiet = song("quiet");
        String loud = song("loud");
        scan();
        // Quiet is added first and keeps deviance 0, yet loud after it is still measured.
        assertEquals(0, deviance(quiet));
        assertTrue(deviance(loud) >= 8);
    }

    @Test
    public void theScanStartsOnlyWithStoragePermission() {
        MediaScanStarter.startScan(app);
        assertEquals(MediaScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the permission denied, startScan starts no service.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaScanStarter.startScan(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
