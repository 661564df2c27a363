/*
 * Holds one predefined operation step: id, duration, flag and drawable resource, fixed at
 * construction. Getters expose all of them except the id, and the constructor takes the flag
 * before the image resource.
 */
package ui.operation;

public class OperationStep {
    private int stepId;
    private int duration;
    private int imageResId;
    private int flag;


    public OperationStep(int stepId, int duration, int flag, int imageResId) {
        this.stepId = stepId;
        this.duration = duration;
        this.flag = flag;
        this.imageResId = imageResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getFlag() {
        return flag;
    }

    public int getDuration() {
        return duration;
    }
}
