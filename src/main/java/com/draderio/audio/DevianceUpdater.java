/*
 * Fills in the deviance of each MediaInfo row that has none yet: it collects their paths, then
 * runs an AudioDevianceCalculator per file with one shared NativeAudioReader and writes the
 * truncated result back through MediaDatabase. MediaScanService calls it at the end of each scan,
 * and a file left without a stored value is picked up again on the next run.
 */
package com.draderio.audio;

import android.database.Cursor;
import android.os.Build;

import com.draderio.alarmflexcore.database.CursorUtils;
import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.audio.decoder.NativeAudioReader;

import java.util.ArrayList;
import java.util.List;

public final class DevianceUpdater {
    private final AudioUtils audioUtils = new AudioUtils();

    static void updateAllDeviance() {
        try {
            MediaDatabase mediaDatabase = MediaDatabase.INSTANCE;
            List<String> filesList = new ArrayList<>();
            // Only rows with deviance 0 or null are selected, so any value written below,
            // including -1, keeps a row out of later runs.
            Cursor cursor = mediaDatabase.database.query("MediaInfo", null, "deviance= 0 OR deviance IS NULL", null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    filesList.add(CursorUtils.readString(cursor, "full_path"));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (filesList.isEmpty()) {
                return;
            }
            // JELLY_BEAN is API 16; on older devices nothing is measured and only an error is
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Created once and reused for every file; each calculateDeviance call opens the
                // next path on it.
                NativeAudioReader audioReader = new NativeAudioReader();
                for (String fullPath : filesList) {
                    Double audioDeviance;
                    LogDispatcher.debug("Song processing id=" + fullPath);
                    try {
                        AudioDevianceCalculator devianceCalculator = new AudioDevianceCalculator(audioReader, fullPath);
                        // Missing or empty files are skipped without a write, so they stay at 0 or
                        // null and are tried again on the next run.
                        if (devianceCalculator.filePath != null && devianceCalculator.fileSize != 0) {
                            audioDeviance = devianceCalculator.calculateDeviance();
                            if (audioDeviance.doubleValue() == -1.0d) {
                                LogDispatcher.warn("Could not get deviance for " + fullPath + ". Aborting it.");
                                // Storing -1 records the failure and stops the file from being
                                // selected again.
                                MediaDatabase.INSTANCE.setDeviance(fullPath, audioDeviance.intValue());
                            } else if (audioDeviance < 8.0d) {
                                LogDispatcher.warn("The final deviance of " + fullPath + " is not acceptable. Waiting for a new evaluation.");
                                // A result below 8 is not stored, so the file is measured again on
                                // the next scan; the run goes on with the files after it.
                                continue;
                            } else {
                                // intValue truncates, so 25.9 is stored as 25.
                                MediaDatabase.INSTANCE.setDeviance(fullPath, audioDeviance.intValue());
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one file is logged and the loop moves on to the next file.
                        LogDispatcher.errorThrowable(e, "Media Scanner error when getting/updating audio deviance");
                    }
                }
                return;
            }
            LogDispatcher.error("Could not aquire audio processor. App is being run on device with API Level lower than 16: " + Build.VERSION.SDK_INT);
        } catch (Exception ex) {
            LogDispatcher.errorThrowable(ex, "Media Scanner error when getting/updating audio deviance");
        }
    }
}
