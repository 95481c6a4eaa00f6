/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;

/**
 * Passes the buffers whose frame number lies in [min, max).
 */
public class FrameNumberFilter extends AbstractSignalProcessor<AudioBuffer, AudioBuffer> {

    private final int min;
    private final int max;

    /**
     * @param min first frame number passed
     * @param max first frame number not passed
     */
    public FrameNumberFilter(final int min, final int max) {
        super(null);
        this.min = min;
        this.max = max;
    }

    @Override
    public void process(final AudioBuffer buffer) throws IOException {
        if (buffer.getFrameNumber() >= min && buffer.getFrameNumber() < max) {
            emit(buffer);
        }
    }
}
