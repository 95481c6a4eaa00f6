/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;

/**
 * Averages the channels into one.
 */
public class Mono extends AbstractSignalProcessor<AudioBuffer, AudioBuffer> {

    /** Creates the processor. */
    public Mono() {
        super(null);
    }

    @Override
    public void process(final AudioBuffer buffer) throws IOException {
        final int channels = buffer.getChannels();
        final float[] data = buffer.getData();
        final float[] mono = new float[data.length / channels];
        for (int i = 0; i < data.length; i++) {
            mono[i / channels] += data[i] / channels;
        }
        emit(new AudioBuffer(buffer.getFrameNumber(), mono, buffer.getSampleRate(), 1));
    }
}
