package app.model.program;

/**
 * 预设程序数据 - Preset Program Data Tables
 * <p>
 * 8个预设程序的数据表
 * <p>
 * 每个步骤的参数顺序: index, power, duration, level, mode, speedLimit, rangeLimit
 */
public interface ProgramTables {

    // 预设程序1: Program 1
    ProgramStep[] presetOne = {
        new ProgramStep(1, 10, 90, 4, 1, 1340, 4500),
        new ProgramStep(2, 9, 70, 4, 0, 1340, 4500),
        new ProgramStep(3, 8, 30, 3, 0, 1340, 4500),
        new ProgramStep(4, 7, 70, 4, 0, 1340, 4500),
        new ProgramStep(5, 6, 30, 3, 0, 1340, 4500),
        new ProgramStep(6, 5, 75, 4, 2, 1340, 4500),
        new ProgramStep(7, 4, 75, 4, 3, 1340, 4500),
        new ProgramStep(8, 3, 5, 0, 0, 0, 0),
        new ProgramStep(9, 2, 100, 4, 1, 1340, 4500),
        new ProgramStep(10, 1, 31, 4, 0, 1340, 4500)
    };

    // 预设程序2: Program 2
    ProgramStep[] presetTwo = {
        new ProgramStep(1, 10, 80, 4, 1, 1340, 4500),
        new ProgramStep(2, 9, 62, 4, 0, 1340, 4500),
        new ProgramStep(3, 8, 27, 3, 0, 1340, 4500),
        new ProgramStep(4, 7, 62, 4, 0, 1340, 4500),
        new ProgramStep(5, 6, 27, 3, 0, 1340, 4500),
        new ProgramStep(6, 5, 66, 4, 2, 1340, 4500),
        new ProgramStep(7, 4, 66, 4, 3, 1340, 4500),
        new ProgramStep(8, 3, 5, 0, 0, 0, 0),
        new ProgramStep(9, 2, 88, 4, 1, 1340, 4500),
        new ProgramStep(10, 1, 27, 4, 0, 1340, 4500)
    };

    // 预设程序3: Program 3
    ProgramStep[] presetThree = {
        new ProgramStep(1, 10, 101, 4, 1, 1340, 4500),
        new ProgramStep(2, 9, 79, 4, 0, 1340, 4500),
        new ProgramStep(3, 8, 34, 3, 0, 1340, 4500),
        new ProgramStep(4, 7, 79, 4, 0, 1340, 4500),
        new ProgramStep(5, 6, 34, 3, 0, 1340, 4500),
        new ProgramStep(6, 5, 84, 4, 2, 1340, 4500),
        new ProgramStep(7, 4, 84, 4, 3, 1340, 4500),
        new ProgramStep(8, 3, 5, 0, 0, 0, 0),
        new ProgramStep(9, 2, 112, 4, 1, 1340, 4500),
        new ProgramStep(10, 1, 34, 4, 0, 1340, 4500)
    };

    // 预设程序4: Program 4
    ProgramStep[] presetFour = {
        new ProgramStep(1, 9, 25, 4, 1, 1340, 4500),
        new ProgramStep(2, 8, 25, 4, 0, 1340, 4500),
        new ProgramStep(3, 7, 15, 4, 0, 1340, 4500),
        new ProgramStep(4, 6, 15, 4, 1, 1340, 4500),
        new ProgramStep(5, 5, 5, 0, 0, 0, 0),
        new ProgramStep(6, 4, 15, 4, 0, 1340, 4500),
        new ProgramStep(7, 3, 15, 4, 1, 1340, 4500),
        new ProgramStep(8, 2, 30, 4, 0, 1340, 4500),
        new ProgramStep(9, 1, 30, 4, 2, 1340, 4500)
    };

    // 预设程序5: Program 5
    ProgramStep[] presetFive = {
        new ProgramStep(1, 7, 45, 3, 0, 1340, 4500),
        new ProgramStep(2, 6, 5, 0, 0, 0, 0),
        new ProgramStep(3, 5, 45, 3, 0, 1340, 4500),
        new ProgramStep(4, 4, 5, 0, 0, 0, 0),
        new ProgramStep(5, 3, 30, 4, 1, 1340, 4500),
        new ProgramStep(6, 2, 5, 0, 0, 0, 0),
        new ProgramStep(7, 1, 30, 4, 1, 1340, 4500)
    };

    // 预设程序6: Program 6
    ProgramStep[] presetSix = {
        new ProgramStep(1, 6, 60, 4, 0, 1510, 4700),
        new ProgramStep(2, 5, 30, 4, 2, 1340, 4500),
        new ProgramStep(3, 4, 5, 0, 0, 0, 0),
        new ProgramStep(4, 3, 30, 4, 0, 1340, 4500),
        new ProgramStep(5, 2, 30, 4, 3, 1340, 4500),
        new ProgramStep(6, 1, 30, 4, 0, 1510, 4700)
    };

    // 预设程序7: Program 7
    ProgramStep[] presetSeven = {
        new ProgramStep(1, 10, 20, 4, 1, 1510, 4700),
        new ProgramStep(2, 9, 30, 4, 1, 1540, 4700),
        new ProgramStep(3, 8, 5, 0, 0, 0, 0),
        new ProgramStep(4, 7, 50, 4, 1, 1510, 4700),
        new ProgramStep(5, 6, 20, 3, 5, 1340, 4500),
        new ProgramStep(6, 5, 20, 4, 1, 1510, 4700),
        new ProgramStep(7, 4, 30, 4, 1, 1510, 4700),
        new ProgramStep(8, 3, 5, 0, 0, 0, 0),
        new ProgramStep(9, 2, 50, 4, 1, 1510, 4700),
        new ProgramStep(10, 1, 20, 3, 5, 1340, 4500)
    };

    // 预设程序8: Program 8
    ProgramStep[] presetEight = {
        new ProgramStep(1, 7, 150, 4, 2, 1510, 4700),
        new ProgramStep(2, 6, 100, 4, 2, 1510, 4700),
        new ProgramStep(3, 5, 100, 4, 2, 1510, 4700),
        new ProgramStep(4, 4, 10, 0, 0, 0, 0),
        new ProgramStep(5, 3, 100, 4, 2, 1510, 4700),
        new ProgramStep(6, 2, 100, 4, 2, 1510, 4700),
        new ProgramStep(7, 1, 100, 4, 2, 1510, 4700)
    };
}
