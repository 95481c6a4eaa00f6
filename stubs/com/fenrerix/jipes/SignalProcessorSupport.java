/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the processors connected behind a processor and hands values and flushes on to them.
 */
public class SignalProcessorSupport<O> {

    private final List<SignalProcessor<O, ?>> processors = new ArrayList<>();

    /**
     * Hands a value to each connected processor.
     *
     * @param o value
     * @throws IOException if a processor fails
     */
    public void process(final O o) throws IOException {
        for (final SignalProcessor<O, ?> processor : processors) {
            processor.process(o);
        }
    }

    /**
     * Flushes each connected processor.
     *
     * @throws IOException if a processor fails
     */
    public void flush() throws IOException {
        for (final SignalProcessor<O, ?> processor : processors) {
            processor.flush();
        }
    }

    /**
     * Connects a processor.
     *
     * @param signalProcessor processor
     * @return the processor
     */
    public <O2> SignalProcessor<O, O2> connectTo(final SignalProcessor<O, O2> signalProcessor) {
        processors.add(signalProcessor);
        return signalProcessor;
    }

    /**
     * Disconnects a processor.
     *
     * @param signalProcessor processor
     * @return the processor if it was connected, else null
     */
    public <O2> SignalProcessor<O, O2> disconnectFrom(final SignalProcessor<O, O2> signalProcessor) {
        return processors.remove(signalProcessor) ? signalProcessor : null;
    }

    /**
     * Returns the connected processors.
     *
     * @return connected processors
     */
    @SuppressWarnings("unchecked")
    public SignalProcessor<O, ?>[] getConnectedProcessors() {
        return processors.toArray(new SignalProcessor[0]);
    }
}
