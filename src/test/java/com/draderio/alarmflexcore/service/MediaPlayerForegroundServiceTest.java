/*
 * Robolectric tests of the playing service's track choice and playback. setUp grants storage
 * permission, mounts external storage, gives every source a 6-minute length, registers a fake
 * media store and arms the alarm, lullaby and wakeup. track() creates an empty file, inserts its
 * MediaInfo row and lists it in that media store. startIn sets the picker mode, then creates and
 * starts the service and drains the looper, and the tests read play counts, song details,
 * notifications, volume and audio-focus requests afterwards. Several tests deliver later start
 * commands by hand to move the service from lullaby to alarm or to end it.
 */
package com.draderio.alarmflexcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.draderio.alarmflexcore.CleanState;
import com.draderio.alarmflexcore.MediaStoreProvider;
import com.draderio.alarmflexcore.Tracks;
import com.draderio.alarmflexcore.WakeupActivity;
import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.audio.model.SongDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerForegroundServiceTest {
    /**
     * Six minutes per track, so one track ends before the ten-minute lullaby limit and a second
     * runs past it.
     */
    private static final int TRACK_MS = 6 * 60 * 1000;
    private Application app;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Kept so track() can add a title, artist and album for each file, which getSongDetails
        // then reports.
        mediaStore = MediaStoreProvider.register();
        AppPreferences.setAlarmActive(app, true);
        AppPreferences.setLullabyActive(app, true);
        AppPreferences.setWakeupActive(app, true);
    }

    private static Intent foregroundIntent() {
        return new Intent("com.example.android.apis.FOREGROUND");
    }

    private static MediaPlayerForegroundService startIn(int pickerMode) {
        AppPreferences.setPickerMode(pickerMode);
        MediaPlayerForegroundService service = Robolectric.buildService(MediaPlayerForegroundService.class, foregroundIntent())
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The file must exist on disk and appear in the media store; the row never marks it as a
     * wakeup pick.
     */
    private String track(String name, int deviance, int plays, boolean lullabyPick) throws Exception {
        String path = Tracks.file(name + ".mp3");
        Tracks.insert(path, name, deviance, plays, lullabyPick, false);
        mediaStore.add(path, "Artist " + name, "Album " + name, name, name + ".mp3");
        return path;
    }

    @Test
    public void autoLullabyPlaysTheLeastPlayedCalmTrackAndCountsIt() throws Exception {
        // calm (deviance 150, no plays) wins over calmer (100, two plays) and loud (300, no
        // plays); loud has the fewest plays yet is not taken in lullaby mode.
        String played = track("calm", 150, 0, false);
        String morePlayed = track("calmer", 100, 2, false);
        String loud = track("loud", 300, 0, false);
        // A row with an existing file but no media-store entry; the details show calm, so it is
        // not the one played.
        Tracks.insert(Tracks.file("unknown.mp3"), "unknown", 0, 0, false, false);

        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.LULLABY);
        assertTrue(service.playing);
        assertEquals("1", Tracks.valueOf(played, "num_plays"));
        assertEquals("2", Tracks.valueOf(morePlayed, "num_plays"));
        assertEquals("0", Tracks.valueOf(loud, "num_plays"));
        SongDetails song = service.getSongDetails();
        assertEquals("Artist calm", song.artist);
        assertEquals("Album calm", song.album);
        assertEquals("calm", song.title);
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void customLullabyPlaysALeastPlayedPick() throws Exception {
        // With automatic lullaby off only picks count: pick wins on plays (0 against 3) despite
        // its deviance of 500, and counts go to num_plays_lullaby.
        AppPreferences.setPickerModeAutoLullaby(app, false);
        String pick = track("pick", 500, 0, true);
        String playedPick = track("playedPick", 100, 3, true);
        String notPicked = track("notPicked", 100, 0, false);

        startIn(AppPreferences.PickerMode.LULLABY);
        assertEquals("1", Tracks.valueOf(pick, "num_plays_lullaby"));
        assertEquals("3", Tracks.valueOf(playedPick, "num_plays_lullaby"));
        assertEquals("0", Tracks.valueOf(notPicked, "num_plays_lullaby"));
    }

    @Test
    public void aTrackWhoseFileIsGoneIsDeletedAndTheNextPlays() throws Exception {
        String gone = Tracks.file("gone.mp3");
        Tracks.insert(gone, "gone", 100, 0, false, false);
        // Deleting the file after inserting the row makes it unplayable: the row is removed and
        // next (one play) is counted to 2.
        new java.io.File(gone).delete();
        String next = track("next", 120, 1, false);

        startIn(AppPreferences.PickerMode.LULLABY);
        assertNull(Tracks.valueOf(gone, "num_plays"));
        assertEquals("2", Tracks.valueOf(next, "num_plays"));
    }

    @Test
    public void withNothingPlayableTheBundledLullabyPlays() {
        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.LULLABY);
        assertTrue(service.playing);
        assertEquals(app.getString(com.draderio.alarmflexcore.R.string.foregroundServiceTitle), service.getSongDetails().title);
    }

    @Test
    public void theLullabyStopsAtTheFirstTrackEndPastTenMinutes() throws Exception {
        String only = track("only", 100, 0, false);
        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.LULLABY);
        // Reads the private player field by reflection to check that the first player is ended
        // when its track finishes.
        Field player = MediaPlayerForegroundService.class.getDeclaredField("player");
        player.setAccessible(true);
        MediaPlayer first = (MediaPlayer) player.get(service);

        // After 6 minutes, under the ten-minute limit, the only track plays again on a new player:
        // count 2, first player at END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertTrue(service.playing);
        assertEquals("2", Tracks.valueOf(only, "num_plays"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // At 12 minutes, past the limit, playback stops without counting another play and the
        // details fall back to "-".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertFalse(service.playing);
        assertEquals("2", Tracks.valueOf(only, "num_plays"));
        assertEquals("-", service.getSongDetails().title);
    }

    @Test
    public void theAlarmSwitchesToALoudTrackAndAnInactiveAlarmStopsTheService() throws Exception {
        String calm = track("calm", 100, 0, false);
        String loud = track("loud", 450, 5, false);
        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.LULLABY);
        assertEquals("1", Tracks.valueOf(calm, "num_plays"));

        // Firing the alarm receiver starts WakeupActivity and a service start; that intent is then
        // passed to the live service as start id 2.
        new MyBroadcastReceiver().onReceive(app, new Intent(app, MyBroadcastReceiver.class));
        assertEquals(WakeupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerForegroundService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", Tracks.valueOf(loud, "num_plays"));
        assertEquals("loud", service.getSongDetails().title);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds after the switch the alarm stream sits at 80% of its maximum in integer
        // steps, e.g. a maximum of 7 gives 7 * 80 / 100 = 5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        AppPreferences.setAlarmActive(app, false);
        // Once the alarm is inactive, the next start command makes the service stop itself.
        service.onStartCommand(foregroundIntent(), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFailingTrackQueryStillSoundsTheBundledAlarm() {
        AppPreferences.setPickerMode(AppPreferences.PickerMode.WAKEUP);
        MediaPlayerForegroundService service = Robolectric.buildService(MediaPlayerForegroundService.class, foregroundIntent()).create().get();
        // The database is broken after create and before the start command, so the track query in
        // that command fails and the bundled alarm must still play.
        MediaDatabase.INSTANCE.database.close();
        MediaDatabase.INSTANCE.database = null;
        service.onStartCommand(foregroundIntent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.playing);
        assertEquals(app.getString(com.draderio.alarmflexcore.R.string.foregroundServiceTitle), service.getSongDetails().title);
    }

    @Test
    public void refusedAudioFocusIsAskedForEvery4SecondsUntilGrantedOrStopped() {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The first focus request is refused; in lullaby mode it asks for STREAM_MUSIC with
        // AUDIOFOCUS_GAIN.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.LULLABY);
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, first.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, first.durationHint);

        // Each 4-second wait must bring a new request while focus is refused; once granted, a
        // further 4 seconds brings none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowAudioManager.AudioFocusRequest retry = audio.getLastAudioFocusRequest();
        assertNotSame(first, retry);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowAudioManager.AudioFocusRequest granted = audio.getLastAudioFocusRequest();
        assertNotSame(retry, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(granted, audio.getLastAudioFocusRequest());

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        AppPreferences.setPickerMode(AppPreferences.PickerMode.WAKEUP);
        // In WAKEUP mode focus is asked for on STREAM_ALARM.
        service.onStartCommand(foregroundIntent(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAudioManager.AudioFocusRequest last = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_ALARM, last.streamType);
        AppPreferences.setPickerMode(AppPreferences.PickerMode.AUTO);
        service.onStartCommand(foregroundIntent(), 0, 3);
        // A start in AUTO mode ends playback, and 8 seconds bring no further focus request even
        // though the last one was refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertSame(last, audio.getLastAudioFocusRequest());
        assertFalse(service.playing);
    }

    @Test
    public void songDetailsAreADashWhileNothingPlays() {
        MediaPlayerForegroundService service = startIn(AppPreferences.PickerMode.AUTO);
        assertFalse(service.playing);
        SongDetails song = service.getSongDetails();
        assertEquals("-", song.artist);
        assertEquals("-", song.title);
    }
}
