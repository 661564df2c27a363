/*
 * Drives DjmLibaiMainActivity as device W2 through CustomerChosenScreen, which captures written
 * frames and feeds replies. The TMS test shows start is refused until the renewal check passes
 * through onVerified. It then follows the start frames, a level change, the exit prompt, and the
 * timeout dialog after the countdown ends and the device drops. The RF test checks the temperature
 * text and colour from replies built with PacketUtil.
 */
package com.dj.djmshare.ui.w2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.w2.activity.DjmLibaiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LibaiScreenTest {

    @Test
    public void tmsProgramRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmLibaiMainActivity.class, "W2");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        screen.click(R.id.djm_w1_fragment_mode_tms_01);
        // Drains the frames from the tab switch and mode click, so later comparisons see only new
        // writes.
        screen.writes();
        // Before any verified renewal, start is refused and that start frame must not be among the
        // writes.
        assertFalse(screen.refusedStart(R.id.djm_w1_phy_ib_switch).contains("55AA0700093102010101"));

        PrefsHelper.putString("remaining_time", "60");
        // currentFragment is a static handle on the live fragment, so onVerified is called
        // directly rather than through a reply.
        DjmLibaiPhyFragment.currentFragment.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_w1_phy_ib_switch);
        // frames joins the expected packets in send order.
        assertEquals(CustomerChosenScreen.frames("55AA0700093102030101584D", "55AA070009310201010198EC"), screen.writes());
        screen.reply(PacketUtil.buildPacket("07 00 09 31 01 01 01 01"));
        // The device's acknowledgement is what makes the screen send the parameter frame.
        assertEquals(PacketUtil.buildPacket("0C 00 09 31 02 02 01 00 00 01 00 1F 40"), screen.writes());
        screen.click(R.id.djm_w1_phy_ib_stall_add);
        assertEquals("2", screen.text(R.id.djm_w1_phy_tv_stall));
        // Compared with the frame before, only the last two bytes differ after the level change.
        assertEquals(PacketUtil.buildPacket("0C 00 09 31 02 02 01 00 00 01 00 0F A0"), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // Runs the fragment's handler to the end of the session countdown before the device drops.
        screen.tickToTheEnd(DjmLibaiPhyFragment.currentFragment.uiHandler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** RF: the handle temperature shows, its warning turns it red; broken frames are dropped. */
    @Test
    public void rfTemperatureAndItsWarningShow() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmLibaiMainActivity.class, "W2");
        screen.click(R.id.djm_w1_fragment_mode_rm);
        // A frame with its tail overwritten is ignored, so the temperature text stays empty.
        screen.reply(PacketUtil.buildPacket("06 00 09 33 01 0A 2D").substring(0, 22) + "0000");
        assertEquals("", screen.text(R.id.djm_w1_operation_tv_temperature));
        screen.reply(PacketUtil.buildPacket("06 00 09 33 01 0A 2D"));
        assertEquals("45℃", screen.text(R.id.djm_w1_operation_tv_temperature));
        screen.reply(PacketUtil.buildPacket("05 00 09 33 01 0A"));
        // 0xFFFF0000 is opaque red as an ARGB colour int.
        assertEquals(0xFFFF0000, ((android.widget.TextView) screen.activity.findViewById(R.id.djm_w1_operation_tv_temperature)).getCurrentTextColor());
    }
}
