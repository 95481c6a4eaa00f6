package com.fenrerix.audiokern.bpm;

/**
 * Describes a common BPM error. It is used to turn the raw prediction of the beat
 * tracking algorithm into the likely true beat ({@link #toTrueBPM(float)}), or to turn
 * the known true beat into the likely prediction a beat tracker might make
 * ({@link #toGuessedBPM(float)}).<br/>
 * The factor is the deviation of the predicted beat from the true beat.
 */
public enum BPMError {
    /** The true BPM is unknown. */
    NOT_EQUAL(Float.NaN),
    /** Exactly equal to the true BPM. */
    EQUAL(1),
    /** Twice the true BPM. */
    TWICE(2f),
    /** Half the true BPM. */
    HALF(0.5f),
    /** Thrice the true BPM. */
    THRICE(3f),
    /** A third of the true BPM. */
    THIRD(1f / 3f),
    /** Four times the true BPM. */
    FOUR_TIMES(4f),
    /** A fourth of the true BPM. */
    FOURTH(1f / 4f),
    /** 1.5 times the true BPM. */
    ONE_AND_A_HALF(3f / 2f),
    /** 2/3 of the true BPM. */
    TWO_THIRDS(2f / 3f),
    /** 1.25 times the true BPM. */
    ONE_AND_A_QUARTER(5f / 4f),
    /** 4/5 of the true BPM. */
    FOUR_FIFTHS(4f / 5f),
    /** 4/3 times the true BPM. */
    ONE_AND_A_THIRD(4f / 3f),
    /** 3/4 of the true BPM. */
    THREE_QUARTERS(3f / 4f);

    /**
     * Classifiers return ordinals of this enum as class labels, so reordering or inserting
     * constants changes what stored models predict.
     */
    private float factor;

    private BPMError(float factor) {
        this.factor = factor;
    }

    /**
     * Turns a guessed BPM into the likely true BPM.
     * @param guessedBPM guessed BPM
     * @return true BPM
     */
    public float toTrueBPM(float guessedBPM) {
        // NOT_EQUAL's NaN factor makes the result NaN, e.g. TWICE maps 240 to 120.
        return guessedBPM / factor;
    }

    /**
     * Turns a true BPM into the likely guessed BPM.
     * @param trueBPM true BPM
     * @return guessed BPM
     */
    public float toGuessedBPM(float trueBPM) {
        return trueBPM * factor;
    }

    /**
     * Returns the first BPMError that is needed to go from guessed BPM to true BPM and
     * falls within an error rate of 4% (meaning that the guessed BPM divided by the
     * factor of the BPMError is within 4% of the true BPM).
     * @param trueBPM true BPM
     * @param guessedBPM guessed BPM
     * @return error or NOT_EQUAL
     */
    public static BPMError getBPMError(float trueBPM, float guessedBPM) {
        // Declaration order decides ties: if two factors both fall within 4%, the earlier constant
        // wins. NOT_EQUAL's NaN never passes the test, so it is only returned as the fallback.
        for (BPMError error : BPMError.values()) {
            // E.g. true 120, guessed 238: TWICE gives 119, off by 1 < 4.8, so TWICE. A trueBPM of
            // 0 or below leaves no tolerance, so the result is NOT_EQUAL.
            if (Math.abs(error.toTrueBPM(guessedBPM) - trueBPM) < trueBPM * 0.04) return error;
        }
        return NOT_EQUAL;
    }

}
