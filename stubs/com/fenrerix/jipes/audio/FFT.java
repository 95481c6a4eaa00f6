/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Real FFT of a mono window whose length is a power of two.
 */
public class FFT extends AbstractSignalProcessor<AudioBuffer, LinearFrequencySpectrum> {

    private final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

    /** Creates the processor. */
    public FFT() {
        super(null);
    }

    @Override
    public void process(final AudioBuffer buffer) throws IOException {
        final float[] data = buffer.getData();
        final double[] signal = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            signal[i] = data[i];
        }
        final Complex[] bins = transformer.transform(signal, TransformType.FORWARD);
        final float[] magnitudes = new float[data.length / 2];
        for (int k = 0; k < magnitudes.length; k++) {
            magnitudes[k] = (float) bins[k].abs();
        }
        emit(new LinearFrequencySpectrum(buffer.getFrameNumber(), buffer.getSampleRate(), magnitudes));
    }
}
