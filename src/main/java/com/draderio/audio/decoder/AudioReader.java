package com.draderio.audio.decoder;

/**
 * Decodes an audio file block by block for AudioDevianceCalculator.
 */
public interface AudioReader {
    void open(String path) throws Exception;

    short[] readSamples() throws Exception;

    boolean isFinished();

    /**
     * Moves on to the next sampling window.
     */
    void reset() throws Exception;
}
