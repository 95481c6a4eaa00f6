/*
 * Decodes an audio file once and pumps it through two parallel pipelines. The first yields a tempo
 * estimate and a max-normalized mean tempogram; the second yields the running mean and variance of
 * temporal flatness. The pump returns results keyed by processor id, so each terminal processor is
 * named with one of the constants. getFeatures packs them into a 13-value vector: raw tempo, 10
 * tempogram bands, then flatness mean and variance.
 */
package com.fenrerix.audiokern.bpm;

import com.fenrerix.audiokern.audioprocessor.SpectralFeaturePipelines;
import com.fenrerix.jipes.SignalPipeline;
import com.fenrerix.jipes.SignalProcessor;
import com.fenrerix.jipes.SignalPump;
import com.fenrerix.jipes.audio.AudioBuffer;
import com.fenrerix.jipes.audio.AudioBufferFunctions;
import com.fenrerix.jipes.audio.AudioSignalSource;
import com.fenrerix.jipes.audio.Decimate;
import com.fenrerix.jipes.audio.FFT;
import com.fenrerix.jipes.audio.FrameNumberFilter;
import com.fenrerix.jipes.audio.LinearFrequencySpectrum;
import com.fenrerix.jipes.audio.Mono;
import com.fenrerix.jipes.audio.MultiBand;
import com.fenrerix.jipes.audio.MultiBandSpectrum;
import com.fenrerix.jipes.audio.SlidingWindow;
import com.fenrerix.jipes.math.Floats;
import com.fenrerix.jipes.math.MapFunction;
import com.fenrerix.jipes.math.MapFunctions;
import com.fenrerix.jipes.math.WindowFunction;
import com.fenrerix.jipes.universal.Mapping;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class FeatureExtractor {

    /**
     * Result keys must equal the processor ids, so the pipelines name their processors with these
     * constants.
     */
    private static final String TEMPO = "TEMPO";
    private static final String NORM_TEMPOGRAM = "NORM_TEMPOGRAM";
    private static final String TEMPORAL_FLATNESS_MEAN = "TEMPORAL_FLATNESS_MEAN";
    private static final String TEMPORAL_FLATNESS_VAR = "TEMPORAL_FLATNESS_VAR";
    private static final String TEMPORAL_FLATNESS = "TEMPORAL_FLATNESS";

    public float[] getFeatures(final File file) throws UnsupportedAudioFileException, IOException {

        final SignalPump<AudioBuffer> signalPump = new SignalPump<>();
        // the audio signal source will pump the audio into the signal pump
        final AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
        final AudioSignalSource source = new AudioSignalSource(audioInputStream, 4096);
        // Both pipelines apply their own short-to-[-1, 1] mapping.
        source.setNormalize(false);
        signalPump.setSignalSource(source);
        signalPump.add(createBPMPipeline());
        signalPump.add(createTemporalFlatnessPipeline());

        final Map<Object, Object> results;
        try {
            // The flatness mappings update on every frame, so the values read below cover all
            // frames pumped.
            results = signalPump.pump();
        } finally {
            // releases the file handle, also when pumping fails
            audioInputStream.close();
        }

        final float tempo = ((Tempo) results.get(TEMPO)).getTempo(TempoUnit.BPM);
        final float[] tempogram = (float[]) results.get(NORM_TEMPOGRAM);
        final float temporalFlatnessMean = (Float) results.get(TEMPORAL_FLATNESS_MEAN);
        final float temporalFlatnessVar = (Float) results.get(TEMPORAL_FLATNESS_VAR);
        // 13 = 1 tempo + 10 tempogram bands + 2 flatness values. The copy of 10 bins needs a
        // tempogram with at least 10 bands.
        final float[] features = new float[13];
        features[0] = tempo;
        System.arraycopy(tempogram, 0, features, 1, 10);
        features[11] = temporalFlatnessMean;
        features[12] = temporalFlatnessVar;
        return features;
    }

    /**
     * Uses the same band limits and onset factor as SpectralFeaturePipelines' defaults, with 10
     * tempogram bands.
     */
    private static SignalPipeline<AudioBuffer, ?> createBPMPipeline() {
        return createBPMPipeline(30, 720, 10, 1.76f);
    }

    /**
     * Start 0 and duration Integer.MAX_VALUE keep every frame of the onset strength signal.
     */
    private static SignalPipeline<AudioBuffer, ?> createBPMPipeline(int lowFreq, int highFreq, int tempogramBands, float alpha) {
        final SignalPipeline<AudioBuffer, AudioBuffer> basePipeline =
                new SignalPipeline<>(SpectralFeaturePipelines.createOnsetStrengthProcessors(0, Integer.MAX_VALUE, lowFreq, highFreq, alpha));
        // spectra of the onset strength signal
        final SignalProcessor<AudioBuffer, LinearFrequencySpectrum> maxBase =
                basePipeline.connectTo(new SlidingWindow(8192, 8192)).connectTo(new FFT());
        // logarithmically spaced tempogram bands
        final float[] logBandsBoundaries = MultiBandSpectrum.createLogarithmicBands(2f/3f, 25f/3f, tempogramBands);
        // estimate the tempo and the max-normalized mean tempogram
        maxBase.connectTo(new MaxEnhancedTempoProcessor(TEMPO));
        // The onset spectra feed two branches, the tempo estimator and the banded tempogram mean.
        // Both hang off the base pipeline, so pumping it drives both.
        maxBase.connectTo(new MultiBand<>(logBandsBoundaries))
                .connectTo(new Max1NormMean<>(NORM_TEMPOGRAM, tempogramBands));
        return basePipeline;
    }

    /**
     * Repeats the onset pipeline's preprocessing up to the FFT but stops before onset strength,
     * feeding spectra to TemporalFlatness instead.
     */
    private static SignalPipeline<AudioBuffer, ?> createTemporalFlatnessPipeline() {
        final SignalProcessor[] processors = {
            new Mono(),
            // Normalize incoming PCM data to [-1, 1]
            new Mapping<>(AudioBufferFunctions.createMapFunction(MapFunctions.createShortToOneNormalization())),
            new Decimate(11025f),
            new SlidingWindow(1024, 512),
            new FrameNumberFilter(0, Integer.MAX_VALUE),
            new Mapping<>(AudioBufferFunctions.createMapFunction(new WindowFunction.Hamming(1024))),
            // Perform FFT on each window
            new FFT()
        };
        final SignalPipeline<AudioBuffer, LinearFrequencySpectrum> pipeline = new SignalPipeline<>(processors);
        // Each flatness value feeds two mappings, one for the running mean and one for the running
        // variance.
        final TemporalFlatness temporalFlatness = new TemporalFlatness(TEMPORAL_FLATNESS);
        temporalFlatness.connectTo(
                new Mapping<>(
                        new MapFunction<Float>() {
                            // Keeps the sum as a double to limit rounding over long files.
                            private double sum;
                            private int count;

                            @Override
                            public Float map(Float value) {
                                // Values 0.2 then 0.4 yield 0.2 and then 0.3.
                                sum += value;
                                count++;
                                return (float)(sum / count);
                            }

                            @Override
                            public String toString() {
                                return TEMPORAL_FLATNESS_MEAN;
                            }
                        },
                        TEMPORAL_FLATNESS_MEAN
                )
        );
        temporalFlatness.connectTo(
                new Mapping<>(
                        new MapFunction<Float>() {
                            // Every value is kept, and each call copies all of them and recomputes
                            // the variance, so cost grows quadratically with the number of frames.
                            private List<Float> values = new ArrayList<>();
                            @Override
                            public Float map(Float value) {
                                values.add(value);
                                float[] array = new float[values.size()];
                                for (int i = 0; i < array.length; i++) {
                                    array[i] = values.get(i);
                                }
                                return Floats.variance(array);
                            }

                            @Override
                            public String toString() {
                                return TEMPORAL_FLATNESS_VAR;
                            }
                        },
                        TEMPORAL_FLATNESS_VAR
                )
        );
        // Connecting the flatness processor to the FFT output completes the chain from the audio
        // source to both mappings.
        pipeline.connectTo(temporalFlatness);
        return pipeline;
    }
}
