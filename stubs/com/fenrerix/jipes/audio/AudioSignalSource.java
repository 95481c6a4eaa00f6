/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.audio;

import com.fenrerix.jipes.SignalSource;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Reads an audio stream in blocks of {@link AudioBuffer}s.
 */
public class AudioSignalSource implements SignalSource<AudioBuffer> {

    private final AudioInputStream stream;
    private final int bufferSize;
    private final AudioFormat format;
    private boolean normalize = true;
    private long frameNumber;

    /**
     * @param audioInputStream stream
     * @param bufferSize frames a block
     */
    public AudioSignalSource(final AudioInputStream audioInputStream, final int bufferSize) {
        final AudioFormat source = audioInputStream.getFormat();
        format = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
        // read() decodes 16-bit signed little-endian PCM only, so other layouts are converted
        this.stream = source.matches(format) ? audioInputStream : AudioSystem.getAudioInputStream(format, audioInputStream);
        this.bufferSize = bufferSize;
    }

    /**
     * @param normalize true for samples in [-1, 1], false for the raw 16-bit values
     */
    public void setNormalize(final boolean normalize) {
        this.normalize = normalize;
    }

    @Override
    public AudioBuffer read() throws IOException {
        final int channels = format.getChannels();
        final byte[] bytes = new byte[bufferSize * channels * 2];
        int length = 0;
        int read;
        while (length < bytes.length && (read = stream.read(bytes, length, bytes.length - length)) > 0) {
            length += read;
        }
        final int frames = length / (channels * 2);
        if (frames == 0) {
            return null;
        }
        final float[] data = new float[frames * channels];
        final float scale = normalize ? 1f / 32768f : 1f;
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) * scale;
        }
        final AudioBuffer buffer = new AudioBuffer(frameNumber, data, format.getSampleRate(), channels);
        frameNumber += frames;
        return buffer;
    }
}
