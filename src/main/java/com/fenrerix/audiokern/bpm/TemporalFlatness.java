/*
 * Measures how steady spectral power is over time within the 30 to 3000 Hz band. Each incoming
 * spectrum is trimmed to that band and buffered. Every 100 spectra, and again on flush for any
 * remainder, each bin's geometric mean over time is divided by its arithmetic mean. The average of
 * these ratios becomes the output and is pushed to connected processors.
 */
package com.fenrerix.audiokern.bpm;

import com.fenrerix.jipes.SignalProcessor;
import com.fenrerix.jipes.SignalProcessorSupport;
import com.fenrerix.jipes.audio.LinearFrequencySpectrum;
import com.fenrerix.jipes.math.Floats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculates temporal flatness.
 *
 */
public class TemporalFlatness implements SignalProcessor<LinearFrequencySpectrum, Float> {

    private final SignalProcessorSupport<Float> support = new SignalProcessorSupport<Float>();
    private Float output = 0f;
    private final Object id;
    /**
     * Band start index and width are fixed from the first spectrum, and every later spectrum is
     * assumed to share its bin layout.
     */
    private int arrayLength = 0;
    private int start = 0;
    private List<float[]> spectra = new ArrayList<float[]>();

    public TemporalFlatness(final Object id) {
        this.id = id;
    }

    public void process(final LinearFrequencySpectrum linearFrequencySpectrum) throws IOException {
        // first check which frequencies are in the range 30 to 3000 Hz
        final float[] frequencies = linearFrequencySpectrum.getFrequencies();
        // The scan runs only while both counts are zero. Counting bins at or below 30 Hz gives the
        // first in-band index only if frequencies ascend.
        if (arrayLength == 0 && start == 0) {
            for (float frequency : frequencies) {
                if (frequency <= 30f) {
                    start++;
                }
                if (frequency > 30f && frequency < 3000f) {
                    arrayLength++;
                }
            }
        }
        final float[] powers = new float[arrayLength];
        // For bins at 0, 20, 40 Hz and so on, start is 2, so the first copied bin is 40 Hz.
        System.arraycopy(linearFrequencySpectrum.getPowers(), start, powers, 0, arrayLength);
        spectra.add(powers); // TODO: it might be better to do this process incrementally without memorizing all the frequency info...

        // compute over 100 spectra
        final int numberOfWindows = 100;
        // Because the list is cleared after each window, its size counts spectra since the last
        // window.
        if (spectra.size() % numberOfWindows == 0) {
            processWindowFlatness();
        }

    }

    private void processWindowFlatness() throws IOException {
        // An empty buffer emits nothing, so flushing right after a full window leaves output at
        // its last value.
        if (!spectra.isEmpty()) {
            final int bins = spectra.get(0).length;
            final float[] flatness = new float[bins];
            for (int i = 0; i < bins; i++) {
                final float[] array = new float[spectra.size()];
                for (int j = 0; j < array.length; j++) {
                    final float[] powers = spectra.get(j);
                    array[j] = powers[i];
                }
                final float mean = Floats.arithmeticMean(array);
                // For non-negative powers the ratio lies in [0, 1]. Powers 1 and 4 give 2 / 2.5 =
                // 0.8, while constant power gives 1.
                flatness[i] = mean == 0f ? 0f : Floats.geometricMean(array) / mean; // one would have think, this should be the log of the ratio...
            }
            output = Floats.arithmeticMean(flatness);
            support.process(output);
            // Clearing the buffer starts the next window from scratch.
            spectra.clear();
        }
    }

    /**
     * Processes any remaining spectra and flushes the connected processors.
     *
     * @throws IOException on IO error
     */
    public void flush() throws IOException {
        // The partial window is processed first so that downstream processors receive its value
        // before they are flushed.
        processWindowFlatness();
        support.flush();
    }

    /**
     * Returns the value of the latest completed window, or 0 before the first one.
     */
    public Float getOutput() throws IOException {
        return output;
    }

    public Object getId() {
        return id;
    }

    public <O2> SignalProcessor<Float, O2> connectTo(final SignalProcessor<Float, O2> signalProcessor) {
        return support.connectTo(signalProcessor);
    }

    public <O2> SignalProcessor<Float, O2> disconnectFrom(final SignalProcessor<Float, O2> signalProcessor) {
        return support.disconnectFrom(signalProcessor);
    }

    public SignalProcessor<Float, ?>[] getConnectedProcessors() {
        return support.getConnectedProcessors();
    }

    public String toString() {
        return "TemporalFlatness{" +
                "id=" + id +
                '}';
    }
}
