/*
 * A serializable value holder for a stimulation configuration: position, stall, strength and
 * waveform. Only the stall and strength setters clamp their input, while the constructors store
 * values unchecked.
 */
package settings;

import java.io.Serializable;

public class StimulationSettings implements Serializable {
    private int position;// 位置
    /**
     * Starts at 1, the lower bound enforced by setStall(); the other fields default to 0.
     */
    private int stall = 1;// 档位
    private int Strength;// 强度
    private int waveform;// 波形

    public StimulationSettings() {
    }

    public int getPosition() {
        return position;
    }

    public int getStall() {
        return stall;
    }

    public int getStrength() {
        return Strength;
    }

    public int getWaveform() {
        return waveform;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Clamps into 1..15, so setStall(20) stores 15 and setStall(0) stores 1.
     */
    public void setStall(int stall) {
        if (stall > 15)
            stall = 15;
        if (stall < 1)
            stall = 1;
        this.stall = stall;
    }

    /**
     * Clamps into 1..100, so setStrength(150) stores 100 and setStrength(-5) stores 1.
     */
    public void setStrength(int strength) {
        if (strength > 100)
            strength = 100;
        if (strength < 1)
            strength = 1;
        this.Strength = strength;
    }

    public void setWaveform(int waveform) {
        this.waveform = waveform;
    }

    /**
     * Unlike the setters, these constructors apply no clamping, so out-of-range stall or strength
     * values are stored as given.
     */
    public StimulationSettings(int position, int stall, int strength, int waveform) {
        this.position = position;
        this.stall = stall;
        Strength = strength;
        this.waveform = waveform;
    }

    public StimulationSettings(int position, int stall, int strength) {
        this.position = position;
        this.stall = stall;
        Strength = strength;
    }

    /**
     * Position and waveform keep their default of 0.
     */
    public StimulationSettings(int stall, int strength) {
        this.stall = stall;
        Strength = strength;
    }
}
