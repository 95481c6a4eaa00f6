package com.fenrerix.audiokern.bpm;

import com.fenrerix.jipes.SignalProcessor;
import com.fenrerix.jipes.SignalProcessorSupport;
import com.fenrerix.jipes.audio.AudioSpectrum;
import com.fenrerix.jipes.math.Floats;

import java.io.IOException;
import java.util.Arrays;

/**
 * Tempo detector based on {@link AudioSpectrum} output.
 *
 */
public class MaxEnhancedTempoProcessor<T extends AudioSpectrum> implements SignalProcessor<T, Tempo> {

    private SignalProcessorSupport<Tempo> signalProcessorSupport = new SignalProcessorSupport<Tempo>();
    private BPM bpm;
    private Tempo tempo;
    private float[] averageSpectrum;
    private int count = 0;
    private Object id;

    public MaxEnhancedTempoProcessor(Object id) {
        this.id = id;
    }

    public MaxEnhancedTempoProcessor() {
        this("TEMPO");
    }

    /**
     * Processes a window of frequency info.
     * <p/>
     * Since we use this method to buffer the audio spectra, it needs to be called at least once before
     * a call to {@link #flush()}.
     *
     * @param spectrum audio spectra
     * @throws IOException if the processing fails
     */
    public void process(final AudioSpectrum spectrum) throws IOException {
        // calculate bpm result using enhanced max spectrum
        final float[] magnitudes = spectrum.getMagnitudes();
        // The buffer is sized by the first spectrum only, so every later spectrum must have at
        // least as many bins, at the same frequencies.
        if (averageSpectrum == null) {
            averageSpectrum = new float[magnitudes.length];
        }
        count++;
        final float[] frequencies = spectrum.getFrequencies();
        int firstValue = 0;
        // first add signal, creating a continuous average
        for (int i=0; i<averageSpectrum.length; i++) {
            if (frequencies[i] * 60f < 20) continue; // ignore tempi below 20 BPM
            // This is an incremental mean. With count 1 the bin takes the magnitude, and with
            // count 2 it moves halfway toward it, so no history of spectra is kept.
            averageSpectrum[i] += (magnitudes[i] - averageSpectrum[i]) / count;
            if (firstValue == 0) {
                firstValue = i;
            }
        }
        // The skipped low bins get the mean of the rest, so they neither win the peak search nor
        // pull the statistics toward zero. They are refilled on every call.
        final float firstValues = Floats.arithmeticMean(averageSpectrum, firstValue, averageSpectrum.length-firstValue);
        Arrays.fill(averageSpectrum, 0, firstValue, firstValues);

        float[] enhancedSpectrum = averageSpectrum.clone();
        // look for max harmonics
        for (int i=0; i<enhancedSpectrum.length; i++) {
            // Each bin adds the bins at half and a quarter of its index. For example, bin 10 adds
            // bins 5 and 3, so a bin scores high when those lower bins also carry energy.
            enhancedSpectrum[i] += averageSpectrum[Math.round(i / 2f)];
            enhancedSpectrum[i] += averageSpectrum[Math.round(i / 4f)];
        }

        final int[] maxIndices = Floats.maxIndices(enhancedSpectrum);
        final int meter = 2;
        final float mean = Floats.arithmeticMean(enhancedSpectrum, firstValue, enhancedSpectrum.length-firstValue);
        final float std = (float) Math.sqrt(Floats.variance(enhancedSpectrum, firstValue, enhancedSpectrum.length-firstValue));
        final float signalNoiseRatio = mean / std;
        final int maxIndex = maxIndices[0];
        final float peakOverMean = (enhancedSpectrum[maxIndex] - mean) / mean;
        // Bin frequency in Hz times 60 gives BPM, and dividing by 4 maps the winning bin back to
        // its quarter-index base. For example, a peak at 8 Hz gives 120.
        bpm = new BPM(frequencies[maxIndex] * 60 / 4f, peakOverMean, signalNoiseRatio, meter);
        // Each correction runs at most once, and only for readings under 40 or over 250.
        if (bpm.getBpm() < 40) bpm = bpm.twice();
        if (bpm.getBpm() > 250) bpm = bpm.half();
    }

    /**
     * This may be called at the end of a windowed process.
     *
     * @throws IOException on IO error
     */
    public void flush() throws IOException {
        tempo = new Tempo(bpm.getBpm(), null, TempoUnit.BPM, 1f);
    }

    /**
     * The output is the found tempo.
     *
     * @return the found tempo
     * @throws IOException on IO error
     */
    public Tempo getOutput() throws IOException {
        return tempo;
    }

    /**
     * Returns the processor id.
     *
     * @return id
     */
    public Object getId() {
        return id;
    }

    /**
     *
     * Connects this processor to another processor.
     *
     * @param signalProcessor next processor
     * @return returns the input processor
     */
    public <O2> SignalProcessor<Tempo, O2> connectTo(final SignalProcessor<Tempo, O2> signalProcessor) {
        return signalProcessorSupport.connectTo(signalProcessor);
    }

    /**
     * Disconnects a processor.
     *
     * @param signalProcessor processor to disconnect
     * @return processor to disconnect if it was connected
     */
    public <O2> SignalProcessor<Tempo, O2> disconnectFrom(final SignalProcessor<Tempo, O2> signalProcessor) {
        return signalProcessorSupport.disconnectFrom(signalProcessor);
    }

    /**
     * Returns an array of connected processors.
     *
     * @return connected processors
     */
    public SignalProcessor<Tempo, ?>[] getConnectedProcessors() {
        return signalProcessorSupport.getConnectedProcessors();
    }

    public String toString() {
        return "MaxEnhancedTempoProcessor";
    }

}
