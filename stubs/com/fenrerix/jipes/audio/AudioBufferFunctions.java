/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.math.MapFunction;

/**
 * Map functions over {@link AudioBuffer}s.
 */
public final class AudioBufferFunctions {

    private AudioBufferFunctions() {}

    /**
     * @param function function over a buffer's samples
     * @return function that gives a buffer with the mapped samples, and the same frame number,
     *     rate and channels
     */
    public static MapFunction<AudioBuffer> createMapFunction(final MapFunction<float[]> function) {
        return buffer -> new AudioBuffer(buffer.getFrameNumber(), function.map(buffer.getData()),
                buffer.getSampleRate(), buffer.getChannels());
    }
}
