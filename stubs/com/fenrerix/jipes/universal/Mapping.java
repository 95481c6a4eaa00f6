/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes.universal;

import com.fenrerix.jipes.AbstractSignalProcessor;
import com.fenrerix.jipes.math.MapFunction;

import java.io.IOException;

/**
 * Maps each value and hands it on; the output is the last value mapped.
 */
public class Mapping<T> extends AbstractSignalProcessor<T, T> {

    private final MapFunction<T> mapFunction;

    /**
     * @param mapFunction function
     */
    public Mapping(final MapFunction<T> mapFunction) {
        this(mapFunction, null);
    }

    /**
     * @param mapFunction function
     * @param id id
     */
    public Mapping(final MapFunction<T> mapFunction, final Object id) {
        super(id);
        this.mapFunction = mapFunction;
    }

    @Override
    public void process(final T t) throws IOException {
        emit(mapFunction.map(t));
    }
}
