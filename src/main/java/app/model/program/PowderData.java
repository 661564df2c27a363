/*
 * Serializable holder for three int values, with a getter and setter for each field.
 */
package app.model.program;

import java.io.Serializable;

/**
 * 粉末数据
 */
public class PowderData implements Serializable {
    /**
     * The fields start at 0 until set, and the setters store any int without checking it.
     */
    private int changePowder;  // 换粉状态
    private int tips;          // 提醒状态
    private int totaltime;     // 累计使用时长

    public int getChangePowder() {
        return changePowder;
    }

    public int getTips() {
        return tips;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public void setChangePowder(int changePowder) {
        this.changePowder = changePowder;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }
}
