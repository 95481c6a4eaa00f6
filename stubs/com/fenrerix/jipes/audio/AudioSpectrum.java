/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

/**
 * Magnitudes over frequency, taken at one frame of a signal.
 */
public class AudioSpectrum {

    private final long frameNumber;
    private final float sampleRate;
    private final float[] magnitudes;
    private final float[] frequencies;

    /**
     * @param frameNumber frame number of the analysed signal
     * @param sampleRate sample rate of the analysed signal in Hz
     * @param magnitudes magnitude of each bin
     * @param frequencies frequency of each bin in Hz
     */
    public AudioSpectrum(final long frameNumber, final float sampleRate, final float[] magnitudes, final float[] frequencies) {
        this.frameNumber = frameNumber;
        this.sampleRate = sampleRate;
        this.magnitudes = magnitudes;
        this.frequencies = frequencies;
    }

    /** @return frame number of the analysed signal */
    public long getFrameNumber() {
        return frameNumber;
    }

    /** @return sample rate of the analysed signal in Hz */
    public float getSampleRate() {
        return sampleRate;
    }

    /** @return the bins' values, here their magnitudes */
    public float[] getData() {
        return magnitudes;
    }

    /** @return magnitude of each bin */
    public float[] getMagnitudes() {
        return magnitudes;
    }

    /** @return frequency of each bin in Hz */
    public float[] getFrequencies() {
        return frequencies;
    }
}
