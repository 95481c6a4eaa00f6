/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;

/**
 * What the stand-in's processors share: an id, the latest output and the connected processors.
 */
public abstract class AbstractSignalProcessor<I, O> implements SignalProcessor<I, O> {

    private final SignalProcessorSupport<O> support = new SignalProcessorSupport<>();
    private final Object id;
    private O output;

    /**
     * Creates a processor.
     *
     * @param id id, or null
     */
    protected AbstractSignalProcessor(final Object id) {
        this.id = id;
    }

    /**
     * Keeps a result as the output and hands it to the connected processors.
     *
     * @param o result
     * @throws IOException if a processor fails
     */
    protected void emit(final O o) throws IOException {
        output = o;
        support.process(o);
    }

    @Override
    public void flush() throws IOException {
        support.flush();
    }

    @Override
    public O getOutput() {
        return output;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public <O2> SignalProcessor<O, O2> connectTo(final SignalProcessor<O, O2> signalProcessor) {
        return support.connectTo(signalProcessor);
    }

    @Override
    public SignalProcessor<O, ?>[] getConnectedProcessors() {
        return support.getConnectedProcessors();
    }
}
