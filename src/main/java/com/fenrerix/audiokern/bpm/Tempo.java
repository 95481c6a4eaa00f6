/*
 * Holds a primary tempo with an optional alternative tempo, their unit and the relative salience
 * of the primary tempo. The constructors normalise their input so that the primary tempo is the
 * more salient one. The getters convert stored values into the unit the caller asks for. Instances
 * are immutable: incBySemitones returns a new scaled Tempo through the same constructor, and
 * equals and hashCode cover all four fields.
 */
package com.fenrerix.audiokern.bpm;

/**
 * Tempo.
 *
 */
public class Tempo implements Comparable<Tempo> {

    private final TempoUnit unit;
    private final Float tempo;
    private final Float alternativeTempo;
    private final Float relativeSalience;

    /**
     * Constructor. One tempo, with relative salience = 1.0f.
     *
     * @param tempo tempo, must not be null
     * @param unit the tempo unit
     */
    public Tempo(final Float tempo, final TempoUnit unit) {
        // Passing null salience picks the unvalidated branch, where an absent alternative yields
        // salience 1.
        this(tempo, null, unit, null);
    }

    /**
     * Constructor.
     *
     * @param tempo1 tempo, must not be null
     * @param tempo2 the alternative tempo or null, if not defined
     * @param unit tempo unit
     * @param relativeSalience a number between 0.0f and 1.0f that expresses the salience of tempo1 in relation to tempo2 where 1.0f means that tempo1 is completely dominant and 0.0f means tempo2 is completely dominant
     */
    public Tempo(final Float tempo1, final Float tempo2, final TempoUnit unit, final Float relativeSalience) {
        if (tempo1 == null) throw new IllegalArgumentException("At least one tempo must be set");
        if (unit == null) throw new IllegalArgumentException("Unit must not be null");

        // Without salience, a non-positive alternative is dropped. Salience becomes 1 when no
        // alternative remains and stays null (unknown) when one does.
        if (relativeSalience == null) {
            tempo = tempo1;
            alternativeTempo = tempo2 == null || tempo2 <= 0f ? null : tempo2;
            this.relativeSalience = alternativeTempo == null ? 1f : null;
        } else {
            // When neither tempo is positive, they collapse to tempo 0 with salience 1, and no
            // salience checks run.
            if (tempo1 <= 0f && (tempo2 == null || tempo2 <= 0f)) {
                tempo = 0f;
                alternativeTempo = null;
                this.relativeSalience = 1f;
            } else {
                // A missing or non-positive alternative is accepted only together with salience
                // exactly 1.
                if ((tempo2 == null || tempo2 <= 0f) && relativeSalience != 1f)
                    throw new IllegalArgumentException("If relative salience is set, both tempi must be set. Tempo1=" + tempo1 + ", Tempo2=" + tempo2);
                // NaN fails every comparison, so it needs its own check to be rejected.
                if (relativeSalience < 0.0f || relativeSalience > 1.0f || relativeSalience.isInfinite() || relativeSalience.isNaN())
                    throw new IllegalArgumentException("Relative salience is not in [0.0, 1.0]: " + relativeSalience);
                // The tempi are swapped so the stored salience is always at least 0.5. For
                // example, (120, 60, BPM, 0.3) becomes tempo 60, alternative 120, salience 0.7.
                if (relativeSalience < 0.5f) {
                    tempo = tempo2;
                    alternativeTempo = tempo1;
                    this.relativeSalience = 1f - relativeSalience;
                } else {
                    tempo = tempo1;
                    alternativeTempo = tempo2;
                    this.relativeSalience = relativeSalience;
                }
            }
        }
        this.unit = unit;
    }

    /**
     * Compares only the raw primary values, without converting units.
     */
    public int compareTo(final Tempo o) {
        return Float.compare(tempo, o.tempo);
    }

    /**
     * The argument is the target unit and this.unit is the source. For example, a tempo of 2 in
     * HERZ asked for in BPM gives HERZ.toBPM(2) = 120.
     */
    public Float getTempo(final TempoUnit unit) {
        return tempo == null ? null : unit.convert(tempo, this.unit);
    }

    public Float getAlternativeTempo(final TempoUnit unit) {
        return alternativeTempo == null ? null : unit.convert(alternativeTempo, this.unit);
    }

    public Float getRelativeSalience() {
        return relativeSalience;
    }

    public Tempo incBySemitones(final int numberOfSemitones) {
        if (numberOfSemitones == 0) return this;
        // The factor is 2^(n/12), so +12 doubles 120 to 240 and -12 halves it to 60. Salience is
        // passed through and is already at least 0.5 or null, so no swap happens.
        final float f = (float)Math.pow(2, numberOfSemitones / 12f);
        return new Tempo(tempo == null ? null : tempo * f, alternativeTempo == null ? null : alternativeTempo * f, unit, relativeSalience);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Tempo tempo1 = (Tempo) o;

        // Fields are compared by Float.equals, so NaN equals NaN and 0.0 differs from -0.0,
        // consistent with hashCode.
        if (relativeSalience != null ? !relativeSalience.equals(tempo1.relativeSalience) : tempo1.relativeSalience != null)
            return false;
        if (alternativeTempo != null ? !alternativeTempo.equals(tempo1.alternativeTempo) : tempo1.alternativeTempo != null)
            return false;
        if (tempo != null ? !tempo.equals(tempo1.tempo) : tempo1.tempo != null) return false;
        if (unit != tempo1.unit) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = unit != null ? unit.hashCode() : 0;
        result = 31 * result + (tempo != null ? tempo.hashCode() : 0);
        result = 31 * result + (alternativeTempo != null ? alternativeTempo.hashCode() : 0);
        result = 31 * result + (relativeSalience != null ? relativeSalience.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "Tempo{" +
                "tempo=" + tempo +
                ", alternativeTempo=" + alternativeTempo +
                ", unit=" + unit +
                ", relativeSalience=" + relativeSalience +
                '}';
    }
}
