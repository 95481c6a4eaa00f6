/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;
import java.util.Arrays;

/**
 * Cuts a mono signal into windows of windowSize samples every hopSize samples, each with the
 * frame number of its first sample.
 */
public class SlidingWindow extends AbstractSignalProcessor<AudioBuffer, AudioBuffer> {

    private final int windowSize;
    private final int hopSize;
    // samples from the start of the next window on
    private float[] pending = new float[0];
    private long nextStart = -1;
    private long windowedUpTo = -1;
    private float sampleRate;

    /**
     * @param windowSize samples a window
     * @param hopSize samples between window starts
     */
    public SlidingWindow(final int windowSize, final int hopSize) {
        super(null);
        this.windowSize = windowSize;
        this.hopSize = hopSize;
    }

    @Override
    public void process(final AudioBuffer buffer) throws IOException {
        if (nextStart < 0) {
            nextStart = buffer.getFrameNumber();
        }
        sampleRate = buffer.getSampleRate();
        final float[] data = buffer.getData();
        final int length = pending.length;
        pending = Arrays.copyOf(pending, length + data.length);
        System.arraycopy(data, 0, pending, length, data.length);
        while (pending.length >= windowSize) {
            emitWindow();
        }
    }

    private void emitWindow() throws IOException {
        emit(new AudioBuffer(nextStart, Arrays.copyOf(pending, windowSize), sampleRate, 1));
        windowedUpTo = nextStart + windowSize;
        nextStart += hopSize;
        pending = Arrays.copyOfRange(pending, Math.min(hopSize, pending.length), pending.length);
    }

    @Override
    public void flush() throws IOException {
        // samples that no window held yet go out once more, zero-padded
        if (pending.length > 0 && nextStart + pending.length > windowedUpTo) {
            emitWindow();
        }
        super.flush();
    }
}
