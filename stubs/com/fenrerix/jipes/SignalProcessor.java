/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;

/**
 * A processing step: takes values of type I and hands values of type O on to the processors
 * connected to it.
 */
public interface SignalProcessor<I, O> {

    /**
     * Processes one value and hands what it gives on.
     *
     * @param i value
     * @throws IOException if processing fails
     */
    void process(I i) throws IOException;

    /**
     * Ends the stream: hands on what is still held, then flushes the connected processors.
     *
     * @throws IOException if processing fails
     */
    void flush() throws IOException;

    /**
     * Returns the latest result.
     *
     * @return output
     * @throws IOException if processing fails
     */
    O getOutput() throws IOException;

    /**
     * Returns the id under which {@link SignalPump} reports the output, or null.
     *
     * @return id
     */
    Object getId();

    /**
     * Connects a processor behind this one.
     *
     * @param signalProcessor next processor
     * @return the next processor, so calls chain
     */
    <O2> SignalProcessor<O, O2> connectTo(SignalProcessor<O, O2> signalProcessor);

    /**
     * Returns the processors connected behind this one.
     *
     * @return connected processors
     */
    SignalProcessor<O, ?>[] getConnectedProcessors();
}
