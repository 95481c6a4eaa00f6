/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.math;

/**
 * Maps one value to another.
 */
public interface MapFunction<T> {

    /**
     * Maps a value.
     *
     * @param t value
     * @return mapped value
     */
    T map(T t);
}
