/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

/**
 * The spectrum of an FFT: bin k lies at k * sampleRate / N Hz, N being twice the number of bins.
 */
public class LinearFrequencySpectrum extends AudioSpectrum {

    /**
     * @param frameNumber frame number of the analysed window
     * @param sampleRate sample rate of the analysed window in Hz
     * @param magnitudes magnitudes of bins 0 to N/2 - 1
     */
    public LinearFrequencySpectrum(final long frameNumber, final float sampleRate, final float[] magnitudes) {
        super(frameNumber, sampleRate, magnitudes, new float[magnitudes.length]);
        final float[] frequencies = getFrequencies();
        for (int k = 0; k < frequencies.length; k++) {
            frequencies[k] = k * sampleRate / (2 * magnitudes.length);
        }
    }

    /** @return squared magnitude of each bin */
    public float[] getPowers() {
        final float[] magnitudes = getMagnitudes();
        final float[] powers = new float[magnitudes.length];
        for (int k = 0; k < powers.length; k++) {
            powers[k] = magnitudes[k] * magnitudes[k];
        }
        return powers;
    }
}
