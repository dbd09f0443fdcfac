/*
 * Reads an MP3 one frame at a time: readSamples decodes the next frame to PCM, and reset reads
 * past 200 frames without decoding them. open must come before either call. finished turns true
 * when the stream runs out during either call.
 */
package com.draderio.audio.decoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 reader on JLayer. One reader serves a whole run: open closes the file opened before.
 */
public final class NativeAudioReader implements AudioReader {
    /**
     * About 5 seconds of frames, skipped between sampling windows.
     */
    private static final int SKIPPED_FRAMES = 200;

    private Bitstream bitstream;
    private Decoder decoder;
    private boolean finished;

    @Override
    public void open(String path) throws Exception {
        if (bitstream != null) {
            bitstream.close();
        }
        bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
        // A new Decoder for each file, so no decoder state carries over from the previous track.
        decoder = new Decoder();
        finished = false;
    }

    @Override
    public short[] readSamples() throws Exception {
        Header header = bitstream.readFrame();
        if (header == null) {
            finished = true;
            // At the end of the stream the result is empty, and isFinished reports true from then
            // on.
            return new short[0];
        }
        SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
        bitstream.closeFrame();
        // Only the first getBufferLength samples belong to this frame, so the rest of the buffer
        // is not copied.
        return Arrays.copyOf(output.getBuffer(), output.getBufferLength());
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void reset() throws Exception {
        for (int i = 0; i < SKIPPED_FRAMES; i++) {
            if (bitstream.readFrame() == null) {
                finished = true;
                return;
            }
            bitstream.closeFrame();
        }
    }
}
