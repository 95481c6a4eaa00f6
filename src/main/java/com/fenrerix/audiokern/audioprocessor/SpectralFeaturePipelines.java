/*
 * Builds onset-strength processor chains. The chain mixes audio to mono, maps PCM into [-1, 1],
 * decimates to 11025 Hz, cuts overlapping frames, keeps a range of them, applies a Hamming window
 * and an FFT, and turns the spectra into an onset strength signal. Optional tail processors are
 * appended after the onset strength stage. The overloads differ only in which parameters take
 * defaults.
 */
package com.fenrerix.audiokern.audioprocessor;

import com.fenrerix.jipes.SignalPipeline;
import com.fenrerix.jipes.SignalProcessor;
import com.fenrerix.jipes.audio.AudioBuffer;
import com.fenrerix.jipes.audio.AudioBufferFunctions;
import com.fenrerix.jipes.audio.Decimate;
import com.fenrerix.jipes.audio.FFT;
import com.fenrerix.jipes.audio.FrameNumberFilter;
import com.fenrerix.jipes.audio.Mono;
import com.fenrerix.jipes.audio.OnsetStrength;
import com.fenrerix.jipes.audio.SlidingWindow;
import com.fenrerix.jipes.math.MapFunctions;
import com.fenrerix.jipes.math.WindowFunction;
import com.fenrerix.jipes.universal.Mapping;

/**
 * Factory of commonly used spectral feature extraction pipelines.
 */
public final class SpectralFeaturePipelines {

    /**
     * Only static factory methods are offered.
     */
    private SpectralFeaturePipelines() {}

    /**
     * Uses the default band limits and onset factor and no tail.
     */
    public static SignalPipeline<AudioBuffer, AudioBuffer> createOnsetStrengthPipeline(final int startTime, final int duration) {
         return new SignalPipeline<>(createOnsetStrengthProcessors(startTime, duration));
    }

    /**
     * The defaults 30, 720 and 1.76 are the same values FeatureExtractor passes explicitly.
     */
    public static SignalProcessor[] createOnsetStrengthProcessors(final int startTime, final int duration, final SignalProcessor... tail) {
        final int lowFrequency = 30;
        final int highFrequency = 720;
        final float onsetFactor = 1.76f;
        return createOnsetStrengthProcessors(startTime, duration, lowFrequency, highFrequency, onsetFactor, tail);
    }

    public static SignalProcessor[] createOnsetStrengthProcessors(final int startTime, final int duration, final int lowFrequency, final int highFrequency, final float onsetFactor, final SignalProcessor... tail) {
        // audio is downsampled to this sample rate
        final float targetSampleRate = 11025f;
        final int windowSize = 1024;
        final int hopsize = 512;
        // Bounds are counted in samples at the target rate: startTime 2 and duration 10 give 22050
        // to 132300. Casting an overflowing float clamps to Integer.MAX_VALUE, so start 0 with
        // duration Integer.MAX_VALUE keeps every frame.
        final int minFrameNumber = (int) (startTime * targetSampleRate);
        final int maxFrameNumber = (int) (duration * targetSampleRate) + minFrameNumber;
        // Order matters: samples are normalized before decimation, frames are cut before
        // windowing, and the FFT must precede OnsetStrength, which also takes the hopsize.
        SignalProcessor[] processors = new SignalProcessor[]{
                new Mono(),
                // Normalize incoming PCM data to [-1, 1]
                new Mapping<>(AudioBufferFunctions.createMapFunction(MapFunctions.createShortToOneNormalization())),
                // Convert to given sample rate
                new Decimate(targetSampleRate),
                new SlidingWindow(windowSize, hopsize),
                new FrameNumberFilter(minFrameNumber, maxFrameNumber),
                // Apply window function to each frame
                new Mapping<>(AudioBufferFunctions.createMapFunction(new WindowFunction.Hamming(windowSize))),
                // Perform FFT on each window
                new FFT(),
                // turn spectrum into onset strength
                new OnsetStrength("OnsetStrength", lowFrequency, highFrequency, hopsize, onsetFactor)
        };
        // append the given tail processors
        if (tail != null && tail.length > 0) {
            // The tail goes after the onset strength stage so tail processors receive its output.
            SignalProcessor[] extProcessors = new SignalProcessor[processors.length + tail.length];
            System.arraycopy(processors, 0, extProcessors, 0, processors.length);
            System.arraycopy(tail, 0, extProcessors, processors.length, tail.length);
            processors = extProcessors;
        }
        return processors;
    }
}
