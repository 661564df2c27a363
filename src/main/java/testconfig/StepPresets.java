/*
 * Supplies fixed tables of StepConfig rows as interface constants, which are implicitly public
 * static final, so any class can read them by name. In each table, steps are numbered from 1
 * upward and every row has time 180. Face is 0 for the first half of the rows and 1 for the second
 * half. Rows with takt3 and strength3 both zero mix with rows where both are non-zero, and takt10
 * and strength10 stay constant within a table. Only the array references are final, so a setter
 * called on any element changes that preset for every reader.
 */
package testconfig;

/**
 * 测试步骤参数预设
 */
public interface StepPresets {

    /**
     * 存放 四节 可强度15的测试参数
     */
    StepConfig[] fourStepsStrength15 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 15),
            new StepConfig(2, 0, 180, 3, 15, 7, 15),
            new StepConfig(3, 1, 180, 0, 0, 7, 15),
            new StepConfig(4, 1, 180, 3, 15, 7, 15),
    };

    /**
     * 存放 八节 可强度20的测试参数
     */
    StepConfig[] eightStepsStrength20 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 20),
            new StepConfig(2, 0, 180, 3, 15, 7, 20),
            new StepConfig(3, 0, 180, 0, 0, 7, 20),
            new StepConfig(4, 0, 180, 3, 15, 7, 20),
            new StepConfig(5, 1, 180, 0, 0, 7, 20),
            new StepConfig(6, 1, 180, 3, 15, 7, 20),
            new StepConfig(7, 1, 180, 0, 0, 7, 20),
            new StepConfig(8, 1, 180, 3, 15, 7, 20),
    };

    /**
     * 存放 六节 可强度20的测试参数
     */
    StepConfig[] sixStepsStrength20A = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 20),
            new StepConfig(2, 0, 180, 3, 15, 7, 20),
            new StepConfig(3, 0, 180, 0, 0, 7, 20),
            new StepConfig(4, 1, 180, 0, 0, 7, 20),
            new StepConfig(5, 1, 180, 3, 15, 7, 20),
            new StepConfig(6, 1, 180, 0, 0, 7, 20),
    };

    /**
     * Holds the same values row for row as sixStepsStrength20A and sixStepsStrength20C. Each is
     * still a separate array of separate objects, so changing one through a setter leaves the
     * others unchanged.
     */
    StepConfig[] sixStepsStrength20B  = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 20),
            new StepConfig(2, 0, 180, 3, 15, 7, 20),
            new StepConfig(3, 0, 180, 0, 0, 7, 20),
            new StepConfig(4, 1, 180, 0, 0, 7, 20),
            new StepConfig(5, 1, 180, 3, 15, 7, 20),
            new StepConfig(6, 1, 180, 0, 0, 7, 20),
    };

    /**
     * Uses the same six-row face and takt3 pattern as the strength-20 tables, with strength10 at
     * 15 and strength3 at 15 on rows 2 and 5.
     */
    StepConfig[] sixStepsStrength15  = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 15),
            new StepConfig(2, 0, 180, 3, 15, 7, 15),
            new StepConfig(3, 0, 180, 0, 0, 7, 15),
            new StepConfig(4, 1, 180, 0, 0, 7, 15),
            new StepConfig(5, 1, 180, 3, 15, 7, 15),
            new StepConfig(6, 1, 180, 0, 0, 7, 15),
    };

    /**
     * Differs from sixStepsStrength5Takt3 only in strength3 on rows 2 and 5, which is 3 here and 5
     * there.
     */
    StepConfig[] sixStepsStrength5 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 5),
            new StepConfig(2, 0, 180, 3, 3, 7, 5),
            new StepConfig(3, 0, 180, 0, 0, 7, 5),
            new StepConfig(4, 1, 180, 0, 0, 7, 5),
            new StepConfig(5, 1, 180, 3, 3, 7, 5),
            new StepConfig(6, 1, 180, 0, 0, 7, 5),
    };
    StepConfig[] sixStepsStrength20C  = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 20),
            new StepConfig(2, 0, 180, 3, 15, 7, 20),
            new StepConfig(3, 0, 180, 0, 0, 7, 20),
            new StepConfig(4, 1, 180, 0, 0, 7, 20),
            new StepConfig(5, 1, 180, 3, 15, 7, 20),
            new StepConfig(6, 1, 180, 0, 0, 7, 20),
    };
    /**
     * Rows 2 and 5 pair takt3 3 with strength3 8, under strength10 10.
     */
    StepConfig[] sixStepsStrength10 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 10),
            new StepConfig(2, 0, 180, 3, 8, 7, 10),
            new StepConfig(3, 0, 180, 0, 0, 7, 10),
            new StepConfig(4, 1, 180, 0, 0, 7, 10),
            new StepConfig(5, 1, 180, 3, 8, 7, 10),
            new StepConfig(6, 1, 180, 0, 0, 7, 10),
    };

    StepConfig[] sixStepsStrength5Takt3 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 7, 5),
            new StepConfig(2, 0, 180, 3, 5, 7, 5),
            new StepConfig(3, 0, 180, 0, 0, 7, 5),
            new StepConfig(4, 1, 180, 0, 0, 7, 5),
            new StepConfig(5, 1, 180, 3, 5, 7, 5),
            new StepConfig(6, 1, 180, 0, 0, 7, 5),
    };

    /**
     * The only table whose takt10 is 5 rather than 7. Rows 2, 4, 6 and 8 use takt3 5 with
     * strength3 5, and face is 0 for steps 1 to 4 and 1 for steps 5 to 8.
     */
    StepConfig[] eightStepsStrength5Takt5 = new StepConfig[]{
            new StepConfig(1, 0, 180, 0, 0, 5, 5),
            new StepConfig(2, 0, 180, 5, 5, 5, 5),
            new StepConfig(3, 0, 180, 0, 0, 5, 5),
            new StepConfig(4, 0, 180, 5, 5, 5, 5),
            new StepConfig(5, 1, 180, 0, 0, 5, 5),
            new StepConfig(6, 1, 180, 5, 5, 5, 5),
            new StepConfig(7, 1, 180, 0, 0, 5, 5),
            new StepConfig(8, 1, 180, 5, 5, 5, 5),
    };
}
