/*
 * Holds the seven integer parameters of one test step as a mutable, serializable value object. The
 * seven-argument constructor fills every field at once, while the no-argument constructor plus
 * setters build one field at a time and leave unset fields at zero.
 */
package testconfig;

import java.io.Serializable;

/**
 * 单个测试步骤的参数配置
 */
public class StepConfig implements Serializable {

    /**
     * No field has a range check, so any int, including a negative one, is stored as given.
     */
    private int step;
    private int face;
    private int time;
    private int takt3;
    private int strength3;
    private int takt10;
    private int strength10;

    public StepConfig() {
    }

    public int getFace() {
        return face;
    }

    public int getStep() {
        return step;
    }

    public int getStrength10() {
        return strength10;
    }

    public int getStrength3() {
        return strength3;
    }

    public int getTakt10() {
        return takt10;
    }

    public int getTakt3() {
        return takt3;
    }

    public int getTime() {
        return time;
    }

    public void setFace(int face) {
        this.face = face;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStrength10(int strength10) {
        this.strength10 = strength10;
    }

    public void setStrength3(int strength3) {
        this.strength3 = strength3;
    }

    public void setTakt10(int takt10) {
        this.takt10 = takt10;
    }

    public void setTakt3(int takt3) {
        this.takt3 = takt3;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Arguments run step, face, time, takt3, strength3, takt10, strength10; the preset tables pass
     * values by this position, so reordering these parameters would silently shift every preset
     * value.
     */
    public StepConfig(int step, int face, int time, int takt3, int strength3, int takt10, int strength10) {
        this.step = step;
        this.face = face;
        this.time = time;
        this.takt3 = takt3;
        this.strength3 = strength3;
        this.takt10 = takt10;
        this.strength10 = strength10;
    }
}
