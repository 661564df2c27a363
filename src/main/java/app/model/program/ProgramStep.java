package app.model.program;

/**
 * 程序步骤定义 - Program Step Definition
 * <p>
 * 每个步骤包含运行参数
 */
public class ProgramStep {
    private int duration;      // 持续时长 Duration
    private int power;         // 功率等级 Power level
    private int level;         // 输出档位 Output level
    private int mode;          // 运行模式 Mode
    private int index;         // 步骤索引 Step index
    private int speedLimit;    // 速度限制 Speed limit
    private int rangeLimit;    // 范围限制 Range limit

    /**
     * Argument order must match the order listed in ProgramTables. All seven are ints, so swapped
     * arguments still compile and go unnoticed: the third value is the step's run time in seconds
     * (programme 1 sums to 576).
     */
    public ProgramStep(int index, int power, int duration, int level, int mode, int speedLimit, int rangeLimit) {
        this.index = index;
        this.duration = duration;
        this.power = power;
        this.level = level;
        this.mode = mode;
        this.speedLimit = speedLimit;
        this.rangeLimit = rangeLimit;
    }

    public int getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }

    public int getMode() {
        return mode;
    }

    public int getPower() {
        return power;
    }
}
