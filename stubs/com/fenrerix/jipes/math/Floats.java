/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.math;

import java.util.Arrays;

/**
 * Statistics over float arrays.
 */
public final class Floats {

    private Floats() {}

    /**
     * @param data values
     * @return arithmetic mean
     */
    public static float arithmeticMean(final float[] data) {
        return arithmeticMean(data, 0, data.length);
    }

    /**
     * @param data values
     * @param offset first value
     * @param length number of values
     * @return arithmetic mean of the range
     */
    public static float arithmeticMean(final float[] data, final int offset, final int length) {
        double sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i];
        }
        return (float) (sum / length);
    }

    /**
     * @param data values
     * @return population variance
     */
    public static float variance(final float[] data) {
        return variance(data, 0, data.length);
    }

    /**
     * @param data values
     * @param offset first value
     * @param length number of values
     * @return population variance of the range
     */
    public static float variance(final float[] data, final int offset, final int length) {
        final double mean = arithmeticMean(data, offset, length);
        double sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += (data[i] - mean) * (data[i] - mean);
        }
        return (float) (sum / length);
    }

    /**
     * @param data non-negative values
     * @return geometric mean, 0 if a value is 0
     */
    public static float geometricMean(final float[] data) {
        double logSum = 0;
        for (final float f : data) {
            logSum += Math.log(f);
        }
        return (float) Math.exp(logSum / data.length);
    }

    /**
     * @param data values
     * @return largest value
     */
    public static float max(final float[] data) {
        float max = Float.NEGATIVE_INFINITY;
        for (final float f : data) {
            max = Math.max(max, f);
        }
        return max;
    }

    /**
     * @param data values
     * @return all indices, largest value first
     */
    public static int[] maxIndices(final float[] data) {
        final Integer[] indices = new Integer[data.length];
        for (int i = 0; i < data.length; i++) {
            indices[i] = i;
        }
        Arrays.sort(indices, (a, b) -> Float.compare(data[b], data[a]));
        return Arrays.stream(indices).mapToInt(Integer::intValue).toArray();
    }

    /**
     * Multiplies each value in place.
     *
     * @param data values
     * @param factor factor
     */
    public static void multiply(final float[] data, final float factor) {
        for (int i = 0; i < data.length; i++) {
            data[i] *= factor;
        }
    }
}
