/*
 * Robolectric tests of the CWW screen on device code "K3". The first test checks the maintenance
 * line from the server's launch info. It checks that the project and flow buttons write their
 * frames, and that a start tap is undone behind the renewal prompt. The second test splits a
 * device alert over two notifications and checks that the screen still plays the water animation.
 */
package com.dj.djmshare.ui.cww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.util.HexUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.DeviceChosenScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DjmCwwScreenTest {

    @Test
    public void projectAndFlowGoToTheDeviceAndStartWaitsForTheRentalCheck() {
        DeviceChosenScreen<DjmCwwMainActivity> screen = new DeviceChosenScreen<>(DjmCwwMainActivity.class, "K3");
        screen.connect();
        // The launch info comes from the server, so it is read only after settling.
        StandIns.settle();
        // the server's launch info: no maintenance due yet, ten sessions left
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.djm_main_x03_work_tv_maintenance).getVisibility());
        assertTrue(screen.text(R.id.djm_main_x03_work_tv_maintenance).contains("10"));

        screen.click(R.id.djm_main_cww_work_nurse_btn);
        // Each button writes its own complete frame at once, which received() matches in full.
        assertTrue(screen.received("55 AA 06 00 0C 31 02 03 02 0C 43"));
        screen.click(R.id.djm_main_cww_flow3_btn);
        assertTrue(screen.received("55 AA 06 00 0C 31 02 0D 03 AC 86"));

        CheckBox start = screen.activity.findViewById(R.id.djm_main_cww_work_start_cb);
        screen.click(R.id.djm_main_cww_work_start_cb);
        // The checkbox is unchecked again, since start without a renewed rental does not run.
        assertFalse(start.isChecked());
        assertTrue(screen.renewPromptShown());
    }

    @Test
    public void anAlertSplitOverTwoNotificationsPlaysTheWaterAnimation() {
        DeviceChosenScreen<DjmCwwMainActivity> screen = new DeviceChosenScreen<>(DjmCwwMainActivity.class, "K3");
        screen.connect();
        ImageView water = screen.activity.findViewById(R.id.djm_main_cww_work_water_iv);
        assertFalse(water.getDrawable() instanceof AnimationDrawable);
        // The header and the first bytes come in one notification and the rest in the next. Only
        // after both is the alert whole.
        screen.device.send(HexUtils.hexToBytes("55AA06000C32"));
        screen.device.send(HexUtils.hexToBytes("0204017901"));
        // The reassembled frame is handled on the main looper, so the drawable changes only after
        // this idle.
        screen.idle(0);
        assertTrue(water.getDrawable() instanceof AnimationDrawable);
    }
}
