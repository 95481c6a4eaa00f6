/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

/**
 * A spectrum of frequency bands; each band's frequency is its lower boundary.
 */
public class MultiBandSpectrum extends AudioSpectrum {

    /**
     * @param frameNumber frame number of the analysed signal
     * @param sampleRate sample rate of the analysed signal in Hz
     * @param magnitudes magnitude of each band
     * @param frequencies lower boundary of each band in Hz
     */
    public MultiBandSpectrum(final long frameNumber, final float sampleRate, final float[] magnitudes, final float[] frequencies) {
        super(frameNumber, sampleRate, magnitudes, frequencies);
    }

    /**
     * @param low lowest boundary in Hz
     * @param high highest boundary in Hz
     * @param bands number of bands
     * @return bands + 1 boundaries from low to high, evenly spaced on a log scale
     */
    public static float[] createLogarithmicBands(final float low, final float high, final int bands) {
        final float[] boundaries = new float[bands + 1];
        for (int i = 0; i <= bands; i++) {
            boundaries[i] = (float) (low * Math.pow(high / low, i / (double) bands));
        }
        return boundaries;
    }
}
