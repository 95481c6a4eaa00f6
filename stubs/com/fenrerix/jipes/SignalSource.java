/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;

/**
 * Where a {@link SignalPump} reads its values from.
 */
public interface SignalSource<T> {

    /**
     * Reads the next value.
     *
     * @return the next value, or null at the end
     * @throws IOException if reading fails
     */
    T read() throws IOException;
}
