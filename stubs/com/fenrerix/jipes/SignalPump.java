/*
 * Stand-in for com.fenrerix.jipes, the maker's signal-processing library, which can't be had:
 * a small working replacement written from this project's callers (see README).
 */
package com.fenrerix.jipes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a source to its end, hands each value to every added processor and collects the results.
 */
public class SignalPump<T> {

    private final List<SignalProcessor<T, ?>> processors = new ArrayList<>();
    private SignalSource<T> signalSource;

    /**
     * Sets the source.
     *
     * @param signalSource source
     */
    public void setSignalSource(final SignalSource<T> signalSource) {
        this.signalSource = signalSource;
    }

    /**
     * Adds a processor that gets every value of the source.
     *
     * @param signalProcessor processor
     */
    public void add(final SignalProcessor<T, ?> signalProcessor) {
        processors.add(signalProcessor);
    }

    /**
     * Pumps the whole source, then flushes the processors.
     *
     * @return the output of every processor with an id that is reachable from the added ones,
     *     keyed by its id
     * @throws IOException if reading or processing fails
     */
    public Map<Object, Object> pump() throws IOException {
        T value;
        while ((value = signalSource.read()) != null) {
            for (final SignalProcessor<T, ?> processor : processors) {
                processor.process(value);
            }
        }
        final Map<Object, Object> results = new HashMap<>();
        for (final SignalProcessor<T, ?> processor : processors) {
            processor.flush();
            collect(processor, results);
        }
        return results;
    }

    private static void collect(final SignalProcessor<?, ?> processor, final Map<Object, Object> results) throws IOException {
        if (processor.getId() != null) {
            results.put(processor.getId(), processor.getOutput());
        }
        for (final SignalProcessor<?, ?> next : processor.getConnectedProcessors()) {
            collect(next, results);
        }
    }
}
