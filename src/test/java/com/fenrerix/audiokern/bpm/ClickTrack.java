package com.fenrerix.audiokern.bpm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes click tracks for the tests: 44.1 kHz 16-bit mono WAV, a decaying 440 Hz click every beat.
 */
public final class ClickTrack {

    private ClickTrack() {}

    /**
     * @param file WAV file to write
     * @param bpm clicks a minute
     * @param seconds length
     * @return the file
     * @throws IOException if writing fails
     */
    public static File write(final File file, final float bpm, final int seconds) throws IOException {
        final float rate = 44100f;
        final int frames = (int) (rate * seconds);
        final int period = Math.round(rate * 60 / bpm);
        final byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            final int t = i % period;
            final short value = (short) (20000 * Math.sin(2 * Math.PI * 440 * t / rate) * Math.exp(-t / (rate / 100)));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        final AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), AudioFileFormat.Type.WAVE, file);
        return file;
    }
}
