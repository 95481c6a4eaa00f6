/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.math;

/**
 * Common map functions.
 */
public final class MapFunctions {

    private MapFunctions() {}

    /**
     * Scales 16-bit PCM values to [-1, 1].
     *
     * @return function that divides each value by 32768 into a new array
     */
    public static MapFunction<float[]> createShortToOneNormalization() {
        return data -> {
            final float[] normalized = new float[data.length];
            for (int i = 0; i < data.length; i++) {
                normalized[i] = data[i] / 32768f;
            }
            return normalized;
        };
    }
}
