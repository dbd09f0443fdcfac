/*
 * Measures a track's loudness spread: it reads PCM blocks through an AudioReader, takes the
 * peak-to-peak range of each usable block, and returns the mean range divided by 100. The
 * constructor records the path and size only when the file exists, and DevianceUpdater checks both
 * before calling calculateDeviance, which opens the reader itself.
 */
package com.draderio.audio;

import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.audio.decoder.AudioReader;

import java.io.File;
import java.text.DecimalFormat;

final class AudioDevianceCalculator {
    private final AudioReader reader;

    final long fileSize;

    final String filePath;

    /**
     * A missing path or a directory leaves filePath null and fileSize 0 instead of throwing.
     */
    AudioDevianceCalculator(AudioReader reader, String fullPath) {
        this.reader = reader;
        File file = new File(fullPath);
        if (file.exists() && file.isFile()) {
            this.filePath = fullPath;
            this.fileSize = file.length();
            return;
        }
        LogDispatcher.debug("File does not exist - " + fullPath);
        this.filePath = null;
        this.fileSize = 0;
    }

    public final double calculateDeviance() throws Exception {
        double totalDeviance = 0.0d;
        double count = 0.0d;
        // Counts accepted blocks since the last reader reset; rejected blocks leave it unchanged.
        int intonationNumber = 0;
        int loopCount = 0;
        LogDispatcher.debug("Starting to calculate audio deviance for " + getShortFileName());
        short max = 0;
        try {
            this.reader.open(this.filePath);
            while (true) {
                // Give up when the reader does not reach the end in time
                if (loopCount > 2000) {
                    return -1.0d;
                }
                loopCount++;
                // After eight accepted blocks the reader is reset before the next read.
                if (intonationNumber >= 8) {
                    this.reader.reset();
                    intonationNumber = 0;
                }
                short[] sPcm = this.reader.readSamples();
                // Checked after the read, so the block returned together with the finished flag is
                // not measured.
                if (this.reader.isFinished()) {
                    break;
                }
                // min starts at 0 in each block and max is cleared at the end of each block, so
                // range is never negative and always spans 0.
                short min = 0;
                for (short sample : sPcm) {
                    // A clipped sample discards the range collected so far
                    if (sample != Short.MIN_VALUE && sample != Short.MAX_VALUE) {
                        if (sample < min) {
                            min = sample;
                        }
                        if (sample > max) {
                            max = sample;
                        }
                    } else {
                        min = 0;
                        max = 0;
                    }
                }
                double range = max - min;
                // Large ranges are scaled: 16000 gives x = 20 and a factor of log10(17.5), about
                // 1.24, so roughly 19890; 10001 gives x = 12 and a factor near 0.98.
                if (range > 10000.0d) {
                    int x = (int) (range / 800.0d);
                    range *= Math.log10(x - 2.5d);
                }
                // Silent, clipped or near-flat blocks (range under 100) add nothing, and the
                // decrement cancels the increment below.
                if ((min == 0 && max == 0) || range < 100.0d) {
                    intonationNumber--;
                } else {
                    totalDeviance += range;
                    count += 1.0d;
                }
                intonationNumber++;
                max = 0;
            }
        } catch (Exception e) {
            throw e;
        } catch (UnsatisfiedLinkError linkError) {
            throw new Exception("A serious runtime error occourred, due to the audio library linkage. Trying to recover the link error.");
        }
        // With no accepted blocks the result stays 0.0; otherwise, for example, ranges 2000 and
        // 3000 average 2500 and give 25.0.
        if (count > 0.0d) {
            totalDeviance = (totalDeviance / count) / 100.0d;
        }
        DecimalFormat f = new DecimalFormat("0.00");
        LogDispatcher.debug("AudioDeviance - Final: " + getShortFileName() + " " + f.format(totalDeviance));
        return totalDeviance;
    }

    private String getShortFileName() {
        try {
            // Takes the last 26 characters; a shorter or null path throws, and the fallback text
            // is returned instead.
            return this.filePath.substring(this.filePath.length() - 26, this.filePath.length());
        } catch (Exception e) {
            return ">>Could not get the file name for debug<<";
        }
    }
}
