/*
 * Keeps strength and stall in range by clamping them in the setters, which the constructors also
 * use; position and waveform are stored as given.
 */
package model;

/**
 * Output settings of one handle: its channel position, strength (1..100), stall (1..15) and
 * waveform, clamped as the acupoint channels are.
 */
public class ChannelState {
    private int position;
    private int strength;
    private int stall;
    private int waveform;

    /**
     * Leaves position and waveform at 0.
     */
    public ChannelState(int strength, int stall) {
        setStrength(strength);
        setStall(stall);
    }

    public ChannelState(int position, int strength, int stall, int waveform) {
        this(strength, stall);
        this.position = position;
        this.waveform = waveform;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        // Out-of-range values move to the nearest bound: 0 gives 1 and 150 gives 100.
        this.strength = Math.max(1, Math.min(100, strength));
    }

    public int getStall() {
        return stall;
    }

    public void setStall(int stall) {
        // E.g. 20 gives 15 and -3 gives 1.
        this.stall = Math.max(1, Math.min(15, stall));
    }

    public int getWaveform() {
        return waveform;
    }

    public void setWaveform(int waveform) {
        this.waveform = waveform;
    }
}
