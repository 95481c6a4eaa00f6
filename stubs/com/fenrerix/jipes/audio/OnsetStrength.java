/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;

/**
 * One onset value a spectrum: the rise of the log-compressed magnitudes since the previous
 * spectrum, falls dropped, summed over the bins from lowFrequency to highFrequency.
 */
public class OnsetStrength extends AbstractSignalProcessor<LinearFrequencySpectrum, AudioBuffer> {

    private final int lowFrequency;
    private final int highFrequency;
    private final int hopSize;
    private final float onsetFactor;
    private float[] previous;

    /**
     * @param id id
     * @param lowFrequency lowest frequency in Hz
     * @param highFrequency highest frequency in Hz
     * @param hopSize samples between the spectra
     * @param onsetFactor factor of the magnitudes before log compression
     */
    public OnsetStrength(final Object id, final int lowFrequency, final int highFrequency, final int hopSize, final float onsetFactor) {
        super(id);
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
        this.hopSize = hopSize;
        this.onsetFactor = onsetFactor;
    }

    @Override
    public void process(final LinearFrequencySpectrum spectrum) throws IOException {
        final float[] magnitudes = spectrum.getMagnitudes();
        final float[] frequencies = spectrum.getFrequencies();
        final float[] compressed = new float[magnitudes.length];
        float onset = 0;
        for (int k = 0; k < magnitudes.length; k++) {
            compressed[k] = (float) Math.log(1 + onsetFactor * magnitudes[k]);
            if (previous != null && frequencies[k] >= lowFrequency && frequencies[k] <= highFrequency) {
                onset += Math.max(0, compressed[k] - previous[k]);
            }
        }
        previous = compressed;
        // one value every hopSize samples, numbered by the spectrum's index
        emit(new AudioBuffer(spectrum.getFrameNumber() / hopSize, new float[] {onset}, spectrum.getSampleRate() / hopSize, 1));
    }
}
