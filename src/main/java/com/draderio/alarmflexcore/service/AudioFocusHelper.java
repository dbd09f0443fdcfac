/*
 * Tracks whether the app holds audio focus and can keep asking for it. requestFocus stores the
 * outcome of one AudioManager request in hasFocus, and a posted FocusRetry repeats that request
 * until it succeeds. cancelRetry removes whatever retryRunnable refers to from the helper's
 * handler.
 */
package com.draderio.alarmflexcore.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Asks for audio focus for the player, and retries every 4 seconds while it is refused.
 */
public final class AudioFocusHelper {
    /**
     * True only after a request returned AUDIOFOCUS_REQUEST_GRANTED; any other result sets it back
     * to false.
     */
    boolean hasFocus;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the helper, so that
     * thread must have one, as the main thread does.
     */
    final Handler handler = new Handler();
    Runnable retryRunnable;

    void requestFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, int streamType, MediaPlayer mediaPlayer) {
        hasFocus = audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void cancelRetry() {
        if (retryRunnable != null) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    final class FocusRetry implements Runnable {
        private final Handler handler;
        private final AudioManager audioManager;
        private final AudioManager.OnAudioFocusChangeListener listener;
        private final int streamType;
        private final MediaPlayer mediaPlayer;

        FocusRetry(Handler handler, AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, int streamType, MediaPlayer mediaPlayer) {
            this.handler = handler;
            this.audioManager = audioManager;
            this.listener = listener;
            this.streamType = streamType;
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            requestFocus(audioManager, listener, streamType, mediaPlayer);
            if (!hasFocus) {
                handler.postDelayed(this, 4000L);
            }
        }
    }
}
