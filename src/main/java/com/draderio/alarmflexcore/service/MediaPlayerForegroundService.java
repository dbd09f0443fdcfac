/*
 * Plays alarm audio in a foreground service. Each updatePlayback call reads the picker mode from
 * AppPreferences. When the mode switches to lullaby or wakeup, it resets the session counters, can
 * ramp the stream volume up from zero, and picks a track. Tracks come from MediaDatabase, either
 * through an automatic deviance query or the user's picks; playFromTracks plays the first file
 * still on storage and otherwise falls back to a bundled asset. Playback is asynchronous:
 * playMedia prepares the player, then PlayerCallbacks starts it, requests audio focus, and on
 * completion or error chains the next track. Bound activities reach the service through
 * LocalBinder, get update messages on uiHandler and read the current track through getSongDetails.
 */
package com.draderio.alarmflexcore.service;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.draderio.alarmflexcore.R;
import com.draderio.alarmflexcore.model.MediaItem;
import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.permission.PermissionHelper;
import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.audio.model.SongDetails;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MediaPlayerForegroundService
 *
 * Foreground service that plays lullaby and wakeup tracks.
 *
 */
public class MediaPlayerForegroundService extends BaseForegroundService implements AudioManager.OnAudioFocusChangeListener {
    /**
     * State codes for currentState. IDLE means no mode has been entered, so the next
     * updatePlayback that sees the lullaby or wakeup picker mode starts that mode.
     */
    private static final int IDLE = 3;
    /**
     * Static, so one value is shared by every instance of the class; onPrepared also reads it to
     * choose the focus stream.
     */
    private static int currentState = IDLE;
    private static final int LULLABY = 1;
    private static final int WAKEUP = 2;
    /**
     * Asset names opened through getAssets when no stored track can be played; getSongDetails
     * compares file against them to show the generic title.
     */
    final private String defaultLullabyFile = "default_lullaby.mp3";
    final private String defaultWakeupFile = "default_wakeup.mp3";
    /**
     * service binder
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Handler
     */
    private final Handler handler = new Handler();
    /**
     * The most recently started ramp, kept so onDestroy can remove its pending steps from handler.
     */
    private VolumeRamp volumeRamp;
    /**
     * Set true by playMedia before preparation finishes, and cleared by stopPlayback or when no
     * next track follows; getSongDetails shows placeholders while it is false.
     */
    public boolean playing;
    /**
     * Set by a bound activity; invokeStartForeground sends update messages only while it is
     * non-null.
     */
    public Handler uiHandler = null;
    /**
     * Keeps Track of MediaPlayer Instances and plays it.
     */
    private MediaPlayer player;
    /**
     * current track
     */
    private String file = null;
    /**
     * Incremented on each track completion and reset to 0 whenever a mode is entered.
     */
    int completedTracks = 0;
    /**
     * Session limits: onError compares errorCount with maxPlayErrors, and maxElapsedSeconds (600
     * s) caps only lullaby chaining in onCompletion and onError.
     */
    final int maxPlayErrors = 50;
    int errorCount = 0;
    final int maxElapsedSeconds = 10 * 60;
    int elapsedSeconds = 0; //total elapsed seconds between the tracks, to limit elapsed time per session
    private final AudioFocusHelper audioFocus;
    private final PermissionHelper permissions;
    /**
     * Counts updatePlayback calls that pass the alarm-active check; it only appears in debug log
     * text.
     */
    private int tickCount = 0;

    /**
     * Constructor que inicializa el estado inicial de la variable
     */
    public MediaPlayerForegroundService() {
        super();
        audioFocus = new AudioFocusHelper();
        permissions = new PermissionHelper();
        // The static state may still hold a value from an earlier instance, so it is reset here
        // and again in onCreate.
        currentState = IDLE;
    }

    @Override
    public void onCreate() {
        currentState = IDLE;

        // initialize db
        try {
            // A failed init is only logged, so the service still starts. If a later track query
            // throws, playLullaby or playWakeup catches it and plays the bundled default track.
            MediaDatabase.INSTANCE.init(this);
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Could not init DB");
        }

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * on destroy
     */
    @Override
    public void onDestroy() {
        // Pending ramp steps are removed first so none changes the stream volume after the service
        // is gone; only the ramp stored in volumeRamp is removed.
        if (handler != null) {
            if (volumeRamp != null) {
                handler.removeCallbacks(volumeRamp);
            }
        }
        // Cleared before stopPlayback, so the invokeStartForeground call inside it sends no
        // message to the activity.
        uiHandler = null;
        try {
            stopPlayback();
            // stopPlayback only stops and resets the player, so the player is released here to
            // free its native resources.
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error when stopping / releasing media player");
        }

        super.onDestroy();
    }

    /**
     * overrides method in superclass to provide actual functionality
     */
    @Override
    final void updatePlayback() {

        // If the alarm is no longer active, the service stops itself and skips all mode handling,
        // including the final UI update.
        if (!AppPreferences.isAlarmActive(getApplicationContext())) {
            stopSelf();
            return;
        }

        tickCount++;
        int pickerMode = AppPreferences.getPickerMode();

        // Each branch acts only on a transition, when currentState differs from the picker mode,
        // so a running track is not restarted. Example: ticks with modes LULLABY, LULLABY, WAKEUP
        // start lullaby on the first tick, do nothing on the second and switch to wakeup on the
        // third.
        if (pickerMode == AppPreferences.PickerMode.LULLABY
                && currentState != LULLABY) {
            LogDispatcher.debug("ForegroundService", "Lullaby" + tickCount);
            stopPlayback();
            // Counters are reset for each new mode, so the error cap and the lullaby time limit
            // apply per session.
            completedTracks = 0;
            elapsedSeconds = 0;
            errorCount = 0;

            if (AppPreferences.isLullabyActive(MediaPlayerForegroundService.this)) {
                currentState = LULLABY;

                if (AppPreferences.isChangeVolumeLullaby(MediaPlayerForegroundService.this)) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The ramp starts from volume 0 and climbs toward the stored lullaby
                    // percentage on the music stream, the same stream playLullaby plays on.
                    startVolumeRamp(AppPreferences.getVolumeLullaby(MediaPlayerForegroundService.this), audioManager, AudioManager.STREAM_MUSIC);
                }
                playLullaby();
            } else {
                // With lullaby disabled the state stays IDLE, so every later tick in this mode
                // enters this branch again and repeats stopPlayback.
                currentState = IDLE;
            }
        } else if (pickerMode == AppPreferences.PickerMode.WAKEUP
                && currentState != WAKEUP) {
            LogDispatcher.debug("ForegroundService", "Wake up alarm" + tickCount);
            stopPlayback();
            completedTracks = 0;
            elapsedSeconds = 0;
            errorCount = 0;

            if (AppPreferences.isWakeupActive(MediaPlayerForegroundService.this)) {
                // onPrepared picks STREAM_ALARM for the focus request only while currentState is
                // WAKEUP.
                currentState = WAKEUP;

                if (AppPreferences.isChangeVolumeWakeup(MediaPlayerForegroundService.this)) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The wakeup ramp works on the alarm stream, matching the stream playWakeup
                    // plays on.
                    startVolumeRamp(AppPreferences.getVolumeWakeup(MediaPlayerForegroundService.this), audioManager, AudioManager.STREAM_ALARM);
                }
                playWakeup();
            } else {
                currentState = IDLE;
            }
        } else if (pickerMode == AppPreferences.PickerMode.AUTO) {
            // In AUTO mode every tick stops playback and keeps the state IDLE, so a later switch
            // to lullaby or wakeup always starts a new session.
            currentState = IDLE;
            stopPlayback();
        }

        // Sends a UI update on every tick that gets past the alarm check.
        invokeStartForeground();
    }

    /**
     * Returns the service binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Play lullaby tracks
     */
    private void playLullaby() {
        try {
            List<MediaItem> trackList;
            MediaItem.PlayType playType;

            // Without storage read permission no stored file can be opened, so the bundled asset
            // is played directly. If that throws, the catch below tries it again through
            // playFromTracks, which only logs a second failure.
            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (AppPreferences.isPickerModeAutoLullaby(MediaPlayerForegroundService.this)) {
                    playType = MediaItem.PlayType.AUTO;
                    //automatic selection: tracks below the deviance threshold, least played first, limited to the first 20
                    MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
                    // The threshold is passed as a bound string argument; rows with deviance 0 or
                    // less are excluded, and ties in num_plays go to the lower deviance first.
                    Integer maxDeviance = 196;
                    trackList = new ArrayList<>();
                    Cursor cursor = mediaDatabase.database.query("MediaInfo", null, "deviance<? AND deviance>0",
                            new String[]{maxDeviance.toString()}, null, null, "num_plays asc, deviance ASC", "20");
                    // moveToFirst is false on an empty result, which leaves trackList empty so
                    // playFromTracks falls back to the default asset.
                    if (cursor.moveToFirst()) {
                        do {
                            trackList.add(MediaItem.fromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    //custom selection: the lullaby picks, least played ones shuffled first
                    playType = MediaItem.PlayType.LULLABY;
                    // The picks are reordered by prioritizeTracks using their lullaby play counts.
                    trackList = MediaDatabase.INSTANCE.getLullabyPicks();
                    trackList = prioritizeTracks(trackList, playType);
                }

                // playType decides which play-count column playFromTracks increments for the
                // chosen track.
                playFromTracks(trackList, defaultLullabyFile, "playLullaby()", playType, AudioManager.STREAM_MUSIC);
            } else {
                playMedia(defaultLullabyFile, true, AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error playing lullaby tracks");
            // A failed track query still plays the bundled default track.
            playFromTracks(Collections.<MediaItem>emptyList(), defaultLullabyFile, "playLullaby()", MediaItem.PlayType.AUTO, AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Play wakeup tracks
     */
    private void playWakeup() {
        try {
            List<MediaItem> trackList;
            MediaItem.PlayType playType;

            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (AppPreferences.isPickerModeAutoWakeup(MediaPlayerForegroundService.this)) {
                    playType = MediaItem.PlayType.AUTO;
                    //automatic selection: tracks at or above the deviance threshold, least played first, limited to the first 20
                    MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
                    // Deviance 450 or higher, with ties in num_plays going to the highest deviance
                    // first. Tracks with deviance from 196 up to 449 belong to neither automatic
                    // pool.
                    Integer minDeviance = 450;
                    trackList = new ArrayList<>();
                    Cursor cursor = mediaDatabase.database.query("MediaInfo", null, "deviance>=? AND deviance>0",
                            new String[]{minDeviance.toString()}, null, null, "num_plays asc, deviance DESC", "20");
                    if (cursor.moveToFirst()) {
                        do {
                            trackList.add(MediaItem.fromCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    //custom selection: the wakeup picks, least played ones shuffled first
                    playType = MediaItem.PlayType.WAKEUP;
                    trackList = MediaDatabase.INSTANCE.getWakeupPicks();
                    trackList = prioritizeTracks(trackList, playType);
                }

                playFromTracks(trackList, defaultWakeupFile, "playWakeup()", playType, AudioManager.STREAM_ALARM);
            } else {
                playMedia(defaultWakeupFile, true, AudioManager.STREAM_ALARM);
            }
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error playing wakeup tracks");
            // Same fallback as in playLullaby, on the alarm stream.
            playFromTracks(Collections.<MediaItem>emptyList(), defaultWakeupFile, "playWakeup()", MediaItem.PlayType.AUTO, AudioManager.STREAM_ALARM);
        }
    }

    /**
     * Plays the first entry of trackList whose file still exists. It falls back to defaultFile, an
     * asset, when the list is empty, external storage is not mounted, or every entry fails.
     * Missing files are deleted from the database as they are found; a file that exists but fails
     * in playMedia is logged and the loop moves on. sourceTag only labels the missing-file log
     * message.
     */
    private void playFromTracks(List<MediaItem> trackList, String defaultFile, String sourceTag, MediaItem.PlayType playType, int streamType) {

        if (trackList.size() > 0) {

            String state = Environment.getExternalStorageState();
            // Read-only mounts count as available because playback only reads the files.
            boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

            if (sdAvailable) {
                //play the first track that is still available
                String path;
                for (MediaItem track : trackList) {
                    path = track.fullPath;
                    if (AlarmScheduler.fileExists(path)) {

                        //increment the play count of the track
                        MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
                        // The count is written before playback is tried, so a track that then
                        // fails in playMedia is still counted. Example: a lullaby pick with
                        // num_plays_lullaby 3 is stored as 4. AUTO tracks update num_plays, the
                        // column the automatic queries sort on.
                        int playCount = track.getPlayCount(playType) + 1;
                        ContentValues values = new ContentValues();
                        if (playType.equals(MediaItem.PlayType.WAKEUP)) {
                            values.put("num_plays_wakeup", Integer.valueOf(playCount));
                        } else if (playType.equals(MediaItem.PlayType.LULLABY)) {
                            values.put("num_plays_lullaby", Integer.valueOf(playCount));
                        } else {
                            values.put("num_plays", Integer.valueOf(playCount));
                        }
                        mediaDatabase.database.update("MediaInfo", values, "full_path=?", new String[]{path});

                        try {
                            playMedia(path, false, streamType);
                            // Returning after the first successful setup leaves the remaining
                            // tracks alone. The next track comes from a new call to playLullaby or
                            // playWakeup when this one ends.
                            return;
                        } catch (Exception e) {
                            LogDispatcher.errorThrowable(e, "Error playing tracks");
                        }
                    } else {
                        LogDispatcher.debug("AlarmFlex - " + sourceTag, "Song " + path + " is no longer available");
                        MediaDatabase.INSTANCE.deleteByPath(path);
                    }
                }
            }
        }

        //no playable track found, play the bundled default track
        try {
            // Reached after an empty list, unmounted storage, or a loop with no successful
            // playMedia. A failure here is only logged, so playback stays stopped.
            playMedia(defaultFile, true, streamType);
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error playing default track. Is it properly bundled?");
        }
    }

    /**
     * Moves every track whose play count equals that of the first track to the front in random
     * order, and keeps the others after them in their given order. Example: counts [2, 5, 2, 7]
     * give the two count-2 tracks first in shuffled order, then the 5 and the 7. An empty input
     * yields a new empty list, and the input list itself is not reordered.
     */
    private static List<MediaItem> prioritizeTracks(List<MediaItem> tracks, MediaItem.PlayType playType) {
        int firstCount;
        int playCount;
        List<MediaItem> randomSelection = new ArrayList<>();
        List<MediaItem> remainingTracks = new ArrayList<>();

        if (tracks.isEmpty()) {
            return new ArrayList<>();
        }

        firstCount = tracks.get(0).getPlayCount(playType);

        for (MediaItem track : tracks) {
            playCount = track.getPlayCount(playType);

            //tracks with the same play count as the first one are shuffled to the front
            if (playCount == firstCount) {
                randomSelection.add(track);
            } else {
                remainingTracks.add(track);
            }
        }
        Collections.shuffle(randomSelection);
        randomSelection.addAll(remainingTracks);

        return randomSelection;
    }

    /**
     * Play the media source
     *
     * @param source track path, or asset name when isAsset is true
     */
    private void playMedia(String source, boolean isAsset, int streamType) throws IOException {
        // Only sets the player up; playback begins in PlayerCallbacks.onPrepared once prepareAsync
        // finishes. Data-source failures are rethrown so playFromTracks can try the next track.
        LogDispatcher.debug("AlarmFlex playMedia() - with track " + source);

        //después de cada reproducción limpiamos los parámetros.
        stopPlayback();

        AssetFileDescriptor afd = null;
        AssetManager assets = getAssets();

        try {
            // The replaced player is released, not only stopped and reset by stopPlayback.
            if (player != null) {
                player.release();
            }
            // A fresh player for each track, with one PlayerCallbacks instance handling prepared,
            // completion and error events.
            player = new MediaPlayer();
            PlayerCallbacks callbacks = new PlayerCallbacks();
            player.setOnPreparedListener(callbacks);
            player.setOnCompletionListener(callbacks);
            player.setOnErrorListener(callbacks);

            // The stream type must be set before prepareAsync to take effect.
            player.setAudioStreamType(streamType);

            // file is set before the data source is opened, so the UI update sent next already
            // sees the new source.
            this.file = source;

            invokeStartForeground();

            if (!isAsset) {
                player.setDataSource(source);
            } else {
                afd = assets.openFd(source);
                // Assets are read through a descriptor with a start offset and length, because a
                // bundled asset sits inside the application package rather than as a standalone
                // file.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            try {
                // An IllegalStateException here is only logged, so playMedia still returns
                // normally and sets playing.
                player.prepareAsync();
            } catch (IllegalStateException e) {
                LogDispatcher.errorThrowable(e, "Error when preparing player async");
            }

            // playing is true from setup on, before the track is actually prepared and started.
            playing = true;

        } catch (FileNotFoundException e) {
            LogDispatcher.errorThrowable(e, "File not found when setting player");
            throw e;
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Player setup error");
            throw e;
        } finally {
            // The descriptor can be closed once setDataSource has returned, because MediaPlayer
            // keeps its own reference.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    LogDispatcher.errorThrowable(e, "Error closing player asset file descriptor");
                }
            }
        }
    }

    /**
     * stop playback (clean values like currently playing file, audio focus, and other parameters)
     */
    private void stopPlayback() {
        // file and playing are cleared before the UI update, so the activity sees the stopped
        // state. Focus is abandoned on every call, whether or not it was held, and any pending
        // focus retry is cancelled so it cannot regain focus for a stopped track.
        file = null;
        playing = false;
        invokeStartForeground();
        AudioFocusHelper focusHelper = this.audioFocus;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        LogDispatcher.debug("ZXCV - Abandon audio focus");
        focusHelper.hasFocus = false;
        audioManager.abandonAudioFocus(this);
        focusHelper.cancelRetry();

        // stop and reset share one try because stop throws IllegalStateException on a player that
        // was never prepared. The player object is kept so playMedia or onDestroy can release it.
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception e) {
                LogDispatcher.errorThrowable(e, "Error when stopping player");
            }
        }
    }

    /**
     * The arithmetic is done in ints, so it truncates before the widening to double. Example: a
     * stream maximum of 15 at 70 percent gives 15 * 70 / 100 = 1050 / 100 = 10. A percent of 0
     * always yields 0.
     */
    private static int volumeForPercent(int targetPercent, AudioManager audioManager, int streamType) {
        double targetVolume;
        targetVolume = audioManager.getStreamMaxVolume(streamType)
                * targetPercent
                / 100;

        return (int) targetVolume;
    }

    /**
     * Quickly sets the stream volume to zero and ramps it up.
     *
     * @param targetPercent 0-100
     */

    private void startVolumeRamp(int targetPercent, AudioManager audioManager, int streamType) {
        int volume;

        // The stream is first set to volume 0, and the ramp then raises it one step per run. Flags
        // 0 shows no volume panel and plays no sound.
        volume = volumeForPercent(0, audioManager, streamType);
        audioManager.setStreamVolume(streamType, volume, 0);
        // Stored in volumeRamp so onDestroy can remove it from handler.
        volumeRamp = new VolumeRamp(targetPercent, audioManager, streamType, handler);

        handler.post(volumeRamp);
    }

    /**
     * Mutes, ducks or restores the player volume on audio focus changes.
     *
     * @param focusChange
     */

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The player is read once into a local, so each branch acts on the same instance. These
        // changes only mute or attenuate the player's own volume, independent of the stream
        // volume, and the track keeps running while muted.
        MediaPlayer mediaPlayer = player;

        LogDispatcher.debug("ZXC", "Focus Change: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogDispatcher.debug("ZXCV - Audio Focus GAIN");

                // restore full volume
                if (mediaPlayer == null) {/* nothing to do here*/}
                else {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                LogDispatcher.debug("ZXCV - Audio Focus LOSS");

                // Lost focus for an unbounded amount of time: mute
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogDispatcher.debug("ZXCV - Audio Focus TRANSIENT");
                // Lost focus for a short time: mute
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.0f, 0.0f);

                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogDispatcher.debug("ZXCV - Audio Focus TRANSIENT CA DUCK");
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null) mediaPlayer.setVolume(0.1f, 0.1f);
                break;

            default:
                break;
        }
    }

    /**
     * callback class
     */
    private final class PlayerCallbacks implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

        @Override
        public final void onPrepared(MediaPlayer mp) {
            LogDispatcher.debug("AlarmFlex playMedia() - prepared");
            player.start();
            playing = true;

            // Focus is requested on the alarm stream only in wakeup mode; lullaby and IDLE use the
            // music stream, matching playLullaby.
            int streamType = (currentState == WAKEUP) ? AudioManager.STREAM_ALARM
                    : AudioManager.STREAM_MUSIC;
            AudioFocusHelper focusHelper = audioFocus;
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            MediaPlayer mediaPlayer = player;
            focusHelper.requestFocus(audioManager, MediaPlayerForegroundService.this, streamType, mediaPlayer);

            // focus not granted: retry after a delay
            if (!focusHelper.hasFocus) {
                // Any earlier retry is cancelled before a new one is stored, so at most one
                // FocusRetry is pending; it runs 4 seconds later on the helper's handler.
                focusHelper.cancelRetry();
                focusHelper.retryRunnable = focusHelper.new FocusRetry(focusHelper.handler, audioManager,
                        MediaPlayerForegroundService.this, streamType, mediaPlayer);
                focusHelper.handler.postDelayed(focusHelper.retryRunnable, 4000L);
            }
        }

        @Override
        public final void onCompletion(MediaPlayer p) {
            LogDispatcher.debug("AlarmFlex playMedia() - onCompletion");

            // getDuration is in milliseconds, and the division truncates it to whole seconds.
            // Example: three 240-second lullaby tracks bring elapsedSeconds to 240, 480 and 720,
            // so the third completion passes 600 and no fourth track starts. Wakeup mode ignores
            // the limit.
            completedTracks++;
            // Cleared so getSongDetails shows placeholders between tracks.
            file = null;

            int currentTrackDuration = p.getDuration() / 1000;
            elapsedSeconds +=
                    currentTrackDuration;
            LogDispatcher.debug("AlarmFlex" + currentTrackDuration + " seconds elapsed in this song. Total elapsed seconds: " + elapsedSeconds);

            int pickerMode = AppPreferences.getPickerMode();

            // Chaining reads the picker mode at completion time, not currentState.
            if (pickerMode == AppPreferences.PickerMode.LULLABY
                    && elapsedSeconds < maxElapsedSeconds) {
                playLullaby();
            } else if (pickerMode == AppPreferences.PickerMode.WAKEUP) {
                playWakeup();
            } else { // no mode to continue in, or the lullaby time limit is reached
                playing = false;
            }

            invokeStartForeground();
        }

        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            LogDispatcher.debug("AlarmFlex playMedia() - OnErrorListener | onError");

            // Returning true tells MediaPlayer the error was handled, so onCompletion is not also
            // called for this failure.
            errorCount++;
            file = null;

            // Only the 51st error stops retrying, because the check is strictly greater than 50.
            // errorCount is reset only when a mode is entered in updatePlayback.
            if (errorCount > maxPlayErrors) {
                LogDispatcher.error("AlarmFlex - Playing failed too many times.");
                return true;
            }

            int pickerMode = AppPreferences.getPickerMode();

            // Same chaining as onCompletion, but elapsedSeconds does not grow here, so repeated
            // lullaby errors are limited only by the error count.
            if (pickerMode == AppPreferences.PickerMode.LULLABY
                    && elapsedSeconds < maxElapsedSeconds) {
                playLullaby();
            } else if (pickerMode == AppPreferences.PickerMode.WAKEUP) {
                playWakeup();
            } else { // no mode to continue in, or the lullaby time limit is reached
                playing = false;
            }

            invokeStartForeground();

            return true;
        }
    }

    /**
     * Raises the stream volume one step every 200 ms until it reaches the target percentage.
     */
    public final class VolumeRamp implements Runnable {
        /**
         * A percentage of the stream maximum, converted to a volume step on each run.
         */
        private final int targetVolume; //0-100%
        private final int streamType;
        private Handler handler;
        private AudioManager audioManager;

        VolumeRamp(int targetPercent, AudioManager audioManager, int streamType, Handler handler) {
            targetVolume = targetPercent;
            this.audioManager = audioManager;
            this.handler = handler;
            this.streamType = streamType;
        }

        @Override
        public final void run() {
            // Each run raises the volume one step and reposts itself 200 ms later until the
            // current volume reaches the target. A stream already at or above the target is left
            // as it is. Example: a maximum of 15 at 60 percent gives a target of 9, reached from 0
            // on the ninth run, about 1.6 s after the first.
            int max = volumeForPercent(targetVolume, audioManager, streamType);
            int current = audioManager.getStreamVolume(streamType);

            if (current < max) {
                current++;
                audioManager.setStreamVolume(streamType, current, 0);
                handler.postDelayed(this, 200);
            }
        }
    }

    /**
     * This can be used by the service to update the Activity UI (wakeupactivity)
     */

    public final void invokeStartForeground() {

        // handleMessage is called directly instead of sending the message, so the activity's
        // handler runs synchronously on the calling thread. Any exception it throws is caught and
        // logged here.
        try {
            if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("updateUI", true);
                msg.setData(b);
                uiHandler.handleMessage(msg);
            }
        } catch (Exception e) {
            LogDispatcher.errorThrowable(e, "Error sending updateUI message to the activity (wakeupactivity in principle)");
        }

    }

    /**
     * can be used by activities to get the current song the app is playing
     *
     * @return The current song being played
     */

    public final SongDetails getSongDetails() {
        // Details are built in three stages. Generic strings are used for the bundled assets or
        // when storage permission is missing, and a MediaStore lookup by file path is used
        // otherwise. Dash placeholders replace the result when nothing was found, the picker mode
        // is AUTO, or nothing is playing.
        SongDetails songDetails = null;

        if (file != null && !file.equals("")) {
            if (file.equals(defaultLullabyFile) || file.equals(defaultWakeupFile) || !PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The generic title depends on the automatic lullaby setting in both lullaby and
                // wakeup mode.
                if (AppPreferences.isPickerModeAutoLullaby(MediaPlayerForegroundService.this)) {
                    songDetails = new SongDetails(null, getString(R.string.foregroundServiceArtist), getString(R.string.foregroundServiceAlbum), getString(R.string.foregroundServiceTitle), null);
                } else {
                    songDetails = new SongDetails(null, getString(R.string.foregroundServiceArtist), getString(R.string.foregroundServiceAlbum), getString(R.string.foregroundServiceTitleCustom), null);
                }
            } else {
                Cursor cur;
                try {
                    String fileName = file;
                    String[] projection = new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME
                    };
                    // Matches on the DATA column, the stored file path, so the lookup succeeds
                    // only for paths MediaStore knows; if several rows match, the last one read
                    // wins.
                    String selection = MediaStore.Audio.Media.DATA + "=?";


                    cur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{fileName}, null);
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            songDetails = new SongDetails(fileName, cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
                        }
                        cur.close();
                    } else {
                        // A null cursor is turned into an exception, so the catch below logs it
                        // and the details fall back to placeholders.
                        throw new Exception("SD card is not mounted");
                    }
                } catch (Exception e) {
                    LogDispatcher.errorThrowable(e, "Error getting song details");
                    songDetails = null;
                }
            }
        }

        if (songDetails == null || AppPreferences.getPickerMode() == AppPreferences.PickerMode.AUTO || !playing) {
            songDetails = new SongDetails(null, "-", "-", "-", null);
        }

        // MediaStore reports missing tags as "<unknown>", and each of these is replaced with the
        // display name. Generic and placeholder details carry a null display name, so they are
        // left unchanged.
        if (songDetails.displayName != null && !songDetails.displayName.equals("")) {
            if (songDetails.artist.equals("<unknown>")) {
                songDetails.artist = songDetails.displayName;
            }
            if (songDetails.title.equals("<unknown>")) {
                songDetails.title = songDetails.displayName;
            }
            if (songDetails.album.equals("<unknown>")) {
                songDetails.album = songDetails.displayName;
            }
        }
        return songDetails;
    }

    public final class LocalBinder extends Binder {
        /**
         * Returns the running instance, so a bound activity can call getSongDetails and set
         * uiHandler directly.
         */
        public MediaPlayerForegroundService getService() {
            return MediaPlayerForegroundService.this;
        }
    }
}
