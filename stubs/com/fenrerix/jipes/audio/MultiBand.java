/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;
import java.util.Arrays;

/**
 * Sums the magnitudes of the bins in each band [b_i, b_i+1) into a {@link MultiBandSpectrum}.
 */
public class MultiBand<T extends AudioSpectrum> extends AbstractSignalProcessor<T, MultiBandSpectrum> {

    private final float[] boundaries;

    /**
     * @param boundaries band boundaries in Hz, ascending
     */
    public MultiBand(final float[] boundaries) {
        super(null);
        this.boundaries = boundaries;
    }

    @Override
    public void process(final T spectrum) throws IOException {
        final float[] frequencies = spectrum.getFrequencies();
        final float[] magnitudes = spectrum.getMagnitudes();
        final float[] bands = new float[boundaries.length - 1];
        for (int k = 0; k < frequencies.length; k++) {
            for (int b = 0; b < bands.length; b++) {
                if (frequencies[k] >= boundaries[b] && frequencies[k] < boundaries[b + 1]) {
                    bands[b] += magnitudes[k];
                }
            }
        }
        emit(new MultiBandSpectrum(spectrum.getFrameNumber(), spectrum.getSampleRate(), bands,
                Arrays.copyOf(boundaries, bands.length)));
    }
}
