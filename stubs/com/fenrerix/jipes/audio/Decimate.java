/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.AbstractSignalProcessor;

import java.io.IOException;
import java.util.Arrays;

/**
 * Low-passes a mono signal and resamples it to a lower rate, with a windowed-sinc filter whose
 * state is carried across buffers. A signal at or below the target rate passes unchanged.
 */
public class Decimate extends AbstractSignalProcessor<AudioBuffer, AudioBuffer> {

    // half the filter's length, in samples at the target rate
    private static final int ZERO_CROSSINGS = 16;
    // the filter's values every 1/STEPS of a target sample, looked up instead of computed per tap
    private static final int STEPS = 1024;
    private static final float[] KERNEL = new float[ZERO_CROSSINGS * STEPS + 1];
    static {
        for (int i = 1; i < KERNEL.length; i++) {
            final double x = Math.PI * i / STEPS;
            KERNEL[i] = (float) (Math.sin(x) / x * (0.5 + 0.5 * Math.cos(x / ZERO_CROSSINGS)));
        }
        KERNEL[0] = 1;
    }
    private final float targetSampleRate;
    // input samples from frame historyStart on, those still needed
    private float[] history = new float[0];
    private long historyStart;
    private long produced;
    private double ratio;

    /**
     * @param targetSampleRate sample rate of the output in Hz
     */
    public Decimate(final float targetSampleRate) {
        super(null);
        this.targetSampleRate = targetSampleRate;
    }

    @Override
    public void process(final AudioBuffer buffer) throws IOException {
        if (buffer.getSampleRate() <= targetSampleRate) {
            emit(buffer);
            return;
        }
        ratio = targetSampleRate / (double) buffer.getSampleRate();
        final float[] data = buffer.getData();
        final int length = history.length;
        history = Arrays.copyOf(history, length + data.length);
        System.arraycopy(data, 0, history, length, data.length);
        resample(false);
    }

    @Override
    public void flush() throws IOException {
        if (ratio > 0) {
            resample(true);
        }
        super.flush();
    }

    private void resample(final boolean end) throws IOException {
        final double halfWidth = ZERO_CROSSINGS / ratio;
        final long received = historyStart + history.length;
        // outputs whose filter reaches past the input wait for more; at the end, every output
        // whose centre lies before the end of the input goes out
        final long last = end ? (long) Math.ceil(received * ratio) : (long) Math.floor((received - halfWidth) * ratio);
        if (last <= produced) {
            return;
        }
        final float[] out = new float[(int) (last - produced)];
        for (int n = 0; n < out.length; n++) {
            final double centre = (produced + n) / ratio;
            final long firstTap = (long) Math.ceil(centre - halfWidth);
            // the tap's distance from the centre, in table steps
            double x = (firstTap - centre) * ratio * STEPS;
            double sum = 0;
            for (long j = firstTap; j <= centre + halfWidth; j++, x += ratio * STEPS) {
                if (j >= historyStart && j < received) {
                    sum += history[(int) (j - historyStart)] * KERNEL[(int) (Math.abs(x) + 0.5)];
                }
            }
            out[n] = (float) (sum * ratio);
        }
        final long firstFrame = produced;
        produced = last;
        // keep only the input that later outputs still reach
        final long keep = Math.max(historyStart, Math.min(received, (long) Math.ceil(produced / ratio - halfWidth)));
        history = Arrays.copyOfRange(history, (int) (keep - historyStart), history.length);
        historyStart = keep;
        emit(new AudioBuffer(firstFrame, out, targetSampleRate, 1));
    }
}
