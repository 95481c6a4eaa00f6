/*
 * Checks Tempo's rules: a salience below one half swaps the two tempi, a salience without a second
 * tempo is refused, and semitone steps and units convert.
 */
package com.fenrerix.audiokern.bpm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TempoTest {

    @Test
    public void aSalienceBelowOneHalfSwapsTheTempi() {
        final Tempo tempo = new Tempo(100f, 150f, TempoUnit.BPM, 0.3f);
        assertEquals(150f, tempo.getTempo(TempoUnit.BPM), 1e-4);
        assertEquals(100f, tempo.getAlternativeTempo(TempoUnit.BPM), 1e-4);
        // After the swap, 1 - 0.3 = 0.7, so the salience still belongs to the tempo returned
        // first.
        assertEquals(0.7f, tempo.getRelativeSalience(), 1e-6);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSalienceWithoutASecondTempoIsRefused() {
        new Tempo(100f, null, TempoUnit.BPM, 0.5f);
    }

    @Test
    public void twelveSemitonesDoubleAndHerzConvertsToBpm() {
        final Tempo tempo = new Tempo(2f, 3f, TempoUnit.HERZ, 0.7f).incBySemitones(12);
        // Twelve semitones double 2 Hz to 4 Hz, which is 240 BPM; 3 Hz likewise becomes 6 Hz,
        // which is 360 BPM.
        assertEquals(240f, tempo.getTempo(TempoUnit.BPM), 1e-3);
        assertEquals(360f, tempo.getAlternativeTempo(TempoUnit.BPM), 1e-3);
        assertEquals(0.7f, tempo.getRelativeSalience(), 1e-6);
    }
}
