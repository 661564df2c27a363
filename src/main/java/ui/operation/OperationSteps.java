/*
 * Fixed, ordered table of the predefined operation steps, read through the shared steps array.
 */
package ui.operation;

import com.dj.djmshare.R;

/**
 * @description: 提前定义好的每一步的操作
 */


public interface OperationSteps {
    /**
     * Eight steps whose durations add up to 90+80+30+80+30+75+75+1116 = 1576. Steps 3, 5 and 6
     * carry flag 1 and the rest carry 0.
     */
    OperationStep[] steps = {
            new OperationStep(1, 90, 0, R.drawable.djm_ls02_operation_step_forehead),
            new OperationStep(2, 80, 0,  R.drawable.djm_ls02_operation_step_right_face),
            new OperationStep(3, 30, 1,  R.drawable.djm_ls02_operation_step_right_eye),
            new OperationStep(4, 80, 0,  R.drawable.djm_ls02_operation_step_left_face),
            new OperationStep(5, 30, 1,  R.drawable.djm_ls02_operation_step_left_eye),
            new OperationStep(6, 75, 1,  R.drawable.djm_ls02_operation_step_t_space),
            new OperationStep(7, 75, 0,  R.drawable.djm_ls02_operation_step_nasolabial),
            new OperationStep(8, 1116, 0,  R.drawable.djm_ls02_operation_step_important_areas)
    };
}
