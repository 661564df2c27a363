/*
 * Each test runs the full therapy job on one device screen. It passes the fragment instance, the
 * request code, the mode button, the handle report the device sends, and the frames expected after
 * the run report. Where a dial level is checked, turning() is called first. Y2 and K16 expect only
 * the handle frame after the run report; the others expect LEVEL_0 as well.
 */
package com.dj.djmshare.ui.xdy;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dkm1.activity.DKMainActivity;
import com.dj.djmshare.ui.dkm1.fragment.DKFunctionFragment;
import com.dj.djmshare.ui.k13.activity.K13MainActivity;
import com.dj.djmshare.ui.k13.fragment.K13FunctionFragment;
import com.dj.djmshare.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmshare.ui.k16_u.fragment.K16UFunctionFragment;
import com.dj.djmshare.ui.k21.activity.K21MainActivity;
import com.dj.djmshare.ui.k21.fragment.K21FunctionFragment;
import com.dj.djmshare.ui.m2.activity.M2MainActivity;
import com.dj.djmshare.ui.m2.fragment.M2FunctionFragment;
import com.dj.djmshare.ui.video.RealSleepSystemClock;
import com.dj.djmshare.ui.xdy.activity.P2MainActivity;
import com.dj.djmshare.ui.xdy.fragment.P2FunctionFragment;
import com.dj.djmshare.ui.y2.activity.DjmY2MainActivity;
import com.dj.djmshare.ui.y2.fragment.DjmY2FunctionFragment;
import com.dj.djmshare.ui.zyfsy.activity.K16MainActivity;
import com.dj.djmshare.ui.zyfsy.fragment.K16FunctionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One therapy job per device screen with the xdy layout ids (see XdyScreen.job). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class XdyScreensTest {
    /**
     * Level and handle frames the app writes, and the handle reports the device sends, all without
     * header and CRC.
     */
    static final String LEVEL_0 = "06 00 02 31 02 05 00", LEFT = "06 00 02 31 02 16 00", RIGHT = "06 00 02 31 02 16 01",
            LEFT_REPORT = "06 00 02 31 01 16 00", RIGHT_REPORT = "06 00 02 31 01 16 01";
    static final int MODE_1 = R.id.iv_xdy_fragment_function_mode1, MODE_3 = R.id.iv_xdy_fragment_function_mode3;

    /** Its dial (0 to 80, 4.5 degrees a level) turned 124 degrees sends level 27. */
    @Test
    public void xdyModeOneRunsOnTheLeftHandle() throws Exception {
        // Worked: 124 / 4.5 = 27.6, cut to 27, which is 1B in hex; 0x10 equals the 16 the other
        // tests pass.
        new XdyScreen(P2MainActivity.class, "K2").turning(124, "1B").job(P2FunctionFragment.currentInstance, 0x10, MODE_1, LEFT_REPORT, LEVEL_0, LEFT);
    }

    /** Its dial (0 to 100, 3.6 degrees a level) turned 99 degrees sends level 27. */
    @Test
    public void k13ModeThreeRunsOnTheRightHandle() throws Exception {
        // Worked: 99 / 3.6 = 27.5, cut to 27, or 1B; this is the same level as P2's from a smaller
        // turn.
        new XdyScreen(K13MainActivity.class, "K13").turning(99, "1B").job(K13FunctionFragment.fragmentInstance, 0x10, MODE_3, RIGHT_REPORT, LEVEL_0, RIGHT);
    }

    @Test
    public void k16uModeOneSelectsItsHandle() throws Exception {
        new XdyScreen(K16UMainActivity.class, "K16-U").job(K16UFunctionFragment.instance, 16, MODE_1, RIGHT_REPORT, LEVEL_0, RIGHT);
    }

    @Test
    public void k21ModeOneSelectsItsHandle() throws Exception {
        new XdyScreen(K21MainActivity.class, "K21").job(K21FunctionFragment.instance, 16, MODE_1, RIGHT_REPORT, LEVEL_0, RIGHT);
    }

    @Test
    public void m2ModeOneRunsOnTheLeftHandle() throws Exception {
        new XdyScreen(M2MainActivity.class, "M2").job(M2FunctionFragment.instance, 16, MODE_1, LEFT_REPORT, LEVEL_0, LEFT);
    }

    @Test
    public void y2ModeOneSelectsItsHandle() throws Exception {
        // No LEVEL_0 follows the run report on this screen, only LEFT.
        new XdyScreen(DjmY2MainActivity.class, "Y2").job(DjmY2FunctionFragment.instance, 16, MODE_1, LEFT_REPORT, LEFT);
    }

    @Test
    public void dkm1ModeOneSelectsItsHandle() throws Exception {
        new XdyScreen(DKMainActivity.class, "DKM1").job(DKFunctionFragment.currentInstance, 16, MODE_1, RIGHT_REPORT, LEVEL_0, RIGHT);
    }

    @Test
    public void zyfsyModeThreeRunsOnTheRightHandle() throws Exception {
        // As with Y2, only the handle frame follows the run report.
        new XdyScreen(K16MainActivity.class, "K16").job(K16FunctionFragment.instance, 16, MODE_3, RIGHT_REPORT, RIGHT);
    }
}
