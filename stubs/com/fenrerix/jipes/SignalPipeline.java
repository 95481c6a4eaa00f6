/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;

/**
 * A chain of processors that acts as one: values go into the first, the output and the connected
 * processors are the last one's.
 */
public class SignalPipeline<I, O> implements SignalProcessor<I, O> {

    private final SignalProcessor<I, ?> first;
    private final SignalProcessor<?, O> last;

    /**
     * Connects the processors in the given order.
     *
     * @param processors processors, at least one
     */
    @SuppressWarnings("unchecked")
    public SignalPipeline(final SignalProcessor... processors) {
        for (int i = 1; i < processors.length; i++) {
            processors[i - 1].connectTo(processors[i]);
        }
        first = processors[0];
        last = processors[processors.length - 1];
    }

    @Override
    public void process(final I i) throws IOException {
        first.process(i);
    }

    @Override
    public void flush() throws IOException {
        // each processor flushes the ones behind it
        first.flush();
    }

    @Override
    public O getOutput() throws IOException {
        return last.getOutput();
    }

    @Override
    public Object getId() {
        return null;
    }

    @Override
    public <O2> SignalProcessor<O, O2> connectTo(final SignalProcessor<O, O2> signalProcessor) {
        return last.connectTo(signalProcessor);
    }

    @Override
    public SignalProcessor<O, ?>[] getConnectedProcessors() {
        return last.getConnectedProcessors();
    }
}
