/*
 * Immutable-style value for a tempo with its strength, signal-to-noise ratio and meter. Instances
 * sort by tempo alone. half and twice scale the tempo by 2, while decrease and increase scale it
 * by the meter; each returns a new instance with the other fields copied.
 */
package com.fenrerix.audiokern.bpm;

public class BPM implements Comparable<BPM> {
    private float bpm;
    private float strength;
    private float signalNoiseRatio;
    private int meter;

    public BPM(float bpm, float strength, float signalNoiseRatio, int meter) {
        this.bpm = bpm;
        this.strength = strength;
        this.meter = meter;
        this.signalNoiseRatio = signalNoiseRatio;
    }

    /**
     * Strength, ratio and meter are ignored, so two values with equal tempo compare as equal.
     */
    public int compareTo(final BPM that) {
        return Float.compare(bpm, that.bpm);
    }

    public float getBpm() {
        return bpm;
    }

    public float getStrength() {
        return strength;
    }

    public BPM half() {
        return new BPM(bpm / 2, strength, signalNoiseRatio, meter);
    }

    public BPM twice() {
        return new BPM(bpm * 2, strength, signalNoiseRatio, meter);
    }

    public BPM decrease() {
        // A meter of 0 makes this float division yield infinity or NaN rather than throw.
        return new BPM(bpm / meter, strength, signalNoiseRatio, meter);
    }

    public BPM increase() {
        return new BPM(bpm * meter, strength, signalNoiseRatio, meter);
    }

    public int getMeter() {
        return meter;
    }

    @Override
    public String toString() {
        // The peak/std entry is derived as strength divided by signalNoiseRatio.
        return "BPM{" +
                "bpm=" + bpm +
                ", strength=" + strength +
                ", signalNoiseRatio=" + signalNoiseRatio +
                ", peak/std=" + strength / signalNoiseRatio +
                ", meter=" + meter +
                '}';
    }
}
