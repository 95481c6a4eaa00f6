package com.fenrerix.audiokern.bpm;

/**
 * Each constant overrides all three methods with its own body, so the base implementations that
 * throw AbstractMethodError are never reached through BPM or HERZ.
 */
public enum TempoUnit {
    /**
     * convert is called on the target unit with the source unit as argument and delegates to the
     * source. For example, HERZ.convert(90, BPM) = BPM.toHerz(90) = 1.5.
     */
    BPM { @Override public float toBPM(final float t) { return t; } @Override public float toHerz(final float t) { return t / 60f; } @Override public float convert(final float t, final TempoUnit u) { return u.toBPM(t); }},
    HERZ { @Override public float toBPM(final float t) { return t * 60f; } @Override public float toHerz(final float t) { return t; } @Override public float convert(final float t, final TempoUnit u) { return u.toHerz(t); }},
    ;

    public float toBPM(final float tempo) { throw new AbstractMethodError(); }
    public float toHerz(final float tempo) { throw new AbstractMethodError(); }
    public float convert(final float sourceTempo, final TempoUnit sourceUnit) { throw new AbstractMethodError(); }
}
