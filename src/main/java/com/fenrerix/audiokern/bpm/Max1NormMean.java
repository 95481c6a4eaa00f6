package com.fenrerix.audiokern.bpm;

import com.fenrerix.jipes.SignalProcessor;
import com.fenrerix.jipes.SignalProcessorSupport;
import com.fenrerix.jipes.audio.AudioSpectrum;
import com.fenrerix.jipes.math.Floats;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Calculates the mean over multiple tempograms. The mean is
 * being calculated dimension-wise at increasing length and
 * normalized so that its largest bin is 1.
 */
public class Max1NormMean<T extends AudioSpectrum> implements SignalProcessor<T, float[]> {

    private final Object id;
    private final int dim;
    private final int offset;
    private SignalProcessorSupport<float[]> signalProcessorSupport = new SignalProcessorSupport<float[]>();
    // the current mean spectrum
    private float[] averageSpectrum;
    // the current normalized mean spectrum
    private float[] normAverageSpectrum;
    private int count;
    private List<float[]> data = new ArrayList<float[]>();

    /**
     * Creates a new {@code Max1NormMean}.
     * @param id id of this processor
     * @param dim data dimension
     */
    public Max1NormMean(final Object id, final int dim) {
        // Uses input bins 0 to dim - 1.
        this(id, 0, dim);
    }

    /**
     * Creates a new {@code Max1NormMean}.
     * @param id id of this processor
     * @param offset index of the first input bin to use
     * @param dim data dimension
     */
    public Max1NormMean(final Object id, final int offset, final int dim) {
        this.id = id;
        this.dim = dim;
        this.averageSpectrum = new float[dim];
        this.normAverageSpectrum = new float[dim];
        this.offset = offset;
    }

    /**
     * Input must hold at least offset + dim bins, or ArrayIndexOutOfBoundsException is thrown.
     */
    public void process(final AudioSpectrum audioSpectrum) throws IOException {
        count++;
        final float[] data = audioSpectrum.getData().clone();
        // update moving average
        for (int i = 0; i < dim; i++) {
            // Incremental mean avg += (x - avg) / n, e.g. values 2 then 4 give 2, then 2 + (4 - 2)
            // / 2 = 3.
            averageSpectrum[i] += (data[i + offset] - averageSpectrum[i]) / count;
        }
        // normalize returns a fresh array, so arrays already passed downstream are never changed
        // by later calls.
        normAverageSpectrum = normalize(averageSpectrum);
        signalProcessorSupport.process(normAverageSpectrum);
    }

    // normalize mean by dividing by the most dominant bin
    private float[] normalize(final float[] data) {
        final float[] normed = data.clone();
        // Scales the largest bin to 1, e.g. [2, 4, 1] becomes [0.5, 1, 0.25]. An all-zero mean
        // gives 1/0 = Infinity and so NaN bins.
        Floats.multiply(normed, 1f / Floats.max(normed));
        return normed;
    }

    public void flush() throws IOException {
        // State is not reset, so the mean keeps accumulating across flushes.
        signalProcessorSupport.flush();
    }

    private void dumpImage() throws IOException {
        float max = 0f;
        for (float[] aData : data) {
            final float m = Floats.max(aData);
            if (m > max) max = m;
        }
        final BufferedImage image = new BufferedImage(data.size() + 2, 12, BufferedImage.TYPE_BYTE_GRAY);
        final Graphics g = image.getGraphics();
        final int dataSize = data.size();
        for (int x = 0; x < dataSize; x++) {
            final float[] aData = data.get(x);
            final int aDataLength = aData.length;
            for (int y = 0; y < aDataLength; y++) {
                final float f = aData[y];
                g.setColor(new Color(1f - f / max, 1f - f / max, 1f - f / max));
                g.drawRect(x + 2, y, 1, 1);
            }
        }
        float m = Floats.max(normAverageSpectrum);
        final int aDataLength = normAverageSpectrum.length;
        for (int y = 0; y < aDataLength; y++) {
            final float f = normAverageSpectrum[y];
            g.setColor(new Color(1f - f / m, 1f - f / m, 1f - f / m));
            g.drawRect(0, y, 1, 1);
        }
        g.dispose();
        ImageIO.write(image, "png", new File(id + ".png"));
    }

    public float[] getOutput() throws IOException {
        // Normalized mean of every spectrum seen so far; before the first call to process it is an
        // all-zero array of length dim.
        return normAverageSpectrum;
    }

    public Object getId() {
        return id;
    }

    public <O2> SignalProcessor<float[], O2> connectTo(final SignalProcessor<float[], O2> signalProcessor) {
        return signalProcessorSupport.connectTo(signalProcessor);
    }

    public <O2> SignalProcessor<float[], O2> disconnectFrom(final SignalProcessor<float[], O2> signalProcessor) {
        return signalProcessorSupport.disconnectFrom(signalProcessor);
    }

    public SignalProcessor<float[], ?>[] getConnectedProcessors() {
        return signalProcessorSupport.getConnectedProcessors();
    }


    public String toString() {
        return "Max1NormMean{dim=" + dim + "}";
    }
}
