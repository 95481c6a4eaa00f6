/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

/**
 * A block of interleaved samples.
 */
public class AudioBuffer {

    private final long frameNumber;
    private final float[] data;
    private final float sampleRate;
    private final int channels;

    /**
     * @param frameNumber number of the first frame, at this buffer's rate
     * @param data interleaved samples
     * @param sampleRate sample rate in Hz
     * @param channels number of channels
     */
    public AudioBuffer(final long frameNumber, final float[] data, final float sampleRate, final int channels) {
        this.frameNumber = frameNumber;
        this.data = data;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** @return number of the first frame */
    public long getFrameNumber() {
        return frameNumber;
    }

    /** @return interleaved samples */
    public float[] getData() {
        return data;
    }

    /** @return sample rate in Hz */
    public float getSampleRate() {
        return sampleRate;
    }

    /** @return number of channels */
    public int getChannels() {
        return channels;
    }
}
