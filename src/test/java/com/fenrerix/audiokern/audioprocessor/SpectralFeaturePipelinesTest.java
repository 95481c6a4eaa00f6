/*
 * Feeds a 20-second click track through onset-strength processors built for a range starting at
 * second 5 and lasting 10 seconds, and records the frame number of each buffer reaching the last
 * stage. The count of buffers and the first and last frame numbers show that only that range
 * produced output.
 */
package com.fenrerix.audiokern.audioprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrerix.audiokern.bpm.ClickTrack;
import com.fenrerix.jipes.SignalPipeline;
import com.fenrerix.jipes.SignalPump;
import com.fenrerix.jipes.audio.AudioBuffer;
import com.fenrerix.jipes.audio.AudioSignalSource;
import com.fenrerix.jipes.universal.Mapping;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpectralFeaturePipelinesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onsetStrengthOfATimeRange() throws Exception {
        final File wav = ClickTrack.write(folder.newFile("click.wav"), 120, 20);
        final List<Long> frames = new ArrayList<>();
        // An identity mapping used as the pipeline's last stage, only to record frame numbers.
        final Mapping<AudioBuffer> tail = new Mapping<>(buffer -> {
            frames.add(buffer.getFrameNumber());
            return buffer;
        });
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            final SignalPump<AudioBuffer> pump = new SignalPump<>();
            // Reads blocks of 4096 frames at the file's own 44.1 kHz rate.
            final AudioSignalSource source = new AudioSignalSource(in, 4096);
            // Passes raw 16-bit sample values on instead of values scaled to [-1, 1].
            source.setNormalize(false);
            pump.setSignalSource(source);
            pump.add(new SignalPipeline<>(SpectralFeaturePipelines.createOnsetStrengthProcessors(5, 10, tail)));
            pump.pump();
        }
        // one onset value every 512 samples at 11025 Hz, numbered at that rate
        final float onsetRate = 11025f / 512;
        // 11025 / 512 is about 21.53 values a second, so 10 seconds should give about 215 buffers,
        // within one.
        assertEquals(10 * onsetRate, frames.size(), 1);
        // Frame numbers count at the onset rate, so second 5 is about frame 107.7 and second 15
        // about 323.
        assertTrue(frames.get(0) >= 5 * onsetRate);
        assertTrue(frames.get(frames.size() - 1) < 15 * onsetRate);
    }
}
