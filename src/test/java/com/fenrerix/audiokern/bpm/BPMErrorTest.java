/*
 * Checks how two tempi are named by their ratio, and how an error turns a tempo into the other one
 * both ways.
 */
package com.fenrerix.audiokern.bpm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BPMErrorTest {

    @Test
    public void namesTheOctaveErrorWithinFourPercent() {
        assertEquals(BPMError.EQUAL, BPMError.getBPMError(120, 121));
        // 238 is within 4 percent of 240, twice 120; 110 is over 8 percent below 120 and is named
        // NOT_EQUAL.
        assertEquals(BPMError.TWICE, BPMError.getBPMError(120, 238));
        assertEquals(BPMError.THIRD, BPMError.getBPMError(120, 40));
        assertEquals(BPMError.NOT_EQUAL, BPMError.getBPMError(120, 110));
    }

    @Test
    public void turnsOneTempoIntoTheOther() {
        assertEquals(120, BPMError.TWICE.toTrueBPM(240), 1e-4);
        assertEquals(60, BPMError.HALF.toGuessedBPM(120), 1e-4);
    }
}
