/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.math;

/**
 * Window functions.
 */
public final class WindowFunction {

    private WindowFunction() {}

    /**
     * Multiplies a frame by the Hamming window, into a new array.
     */
    public static class Hamming implements MapFunction<float[]> {

        private final float[] weights;

        /**
         * Creates the window.
         *
         * @param length frame length
         */
        public Hamming(final int length) {
            weights = new float[length];
            for (int i = 0; i < length; i++) {
                weights[i] = (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (length - 1)));
            }
        }

        @Override
        public float[] map(final float[] data) {
            final float[] windowed = new float[data.length];
            for (int i = 0; i < data.length; i++) {
                windowed[i] = data[i] * weights[i];
            }
            return windowed;
        }
    }
}
