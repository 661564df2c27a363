/*
 * Robolectric tests of the A2 screen through CustomerChosenScreen. One test follows a start
 * refused before renewal, then a verified start. It picks EMS mode 2, answers the device, raises
 * the gear and reads it back from a reply, and finally backs out, runs the timer out and drops the
 * link. The other test feeds a frame split across notifications and checks that the frame parser
 * rejoins it.
 */
package com.dj.djmshare.ui.a2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.a2.activity.DjmA2MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import device.command.CommandCodes;

@RunWith(RobolectricTestRunner.class)
public class A2ScreenTest {

    @Test
    public void emsRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmA2MainActivity.class, "A2");
        assertTrue(screen.activity.findViewById(R.id.ib_a2_fragment_function_switch).isShown());
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        // Before verification the switch must not send the run command.
        assertFalse(screen.refusedStart(R.id.ib_a2_fragment_function_switch).contains(CommandCodes.CMD_06_00_61_32_02_01_01));

        PrefsHelper.putString("remaining_time", "60");
        DjmA2PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_a2_operation_tv_ems_mode02);
        // Choosing a mode writes its frame at once, even before a run.
        assertEquals(CommandCodes.CMD_06_00_61_32_02_04_03, screen.writes());
        screen.click(R.id.ib_a2_fragment_function_switch);
        assertEquals(CommandCodes.CMD_06_00_61_32_02_01_01, screen.writes());
        screen.reply(CommandCodes.FRAME_61_32_01_01_01);
        // Once the device confirms the run, the chosen mode's frame is sent again.
        assertEquals(CommandCodes.CMD_06_00_61_32_02_04_03, screen.writes());
        screen.click(R.id.djm_a2_phy_ib_gear_add);
        assertEquals(PacketUtil.buildPacket("06 00 61 32 02 02 01"), screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 61 66 01 02 33"));
        assertEquals("50", screen.text(R.id.tv_a2_fragment_gear));

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The run must end through uiHandler before the dropped link shows the timeout dialog.
        screen.tickToTheEnd(DjmA2PhyFragment.instance.uiHandler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** A notification that ends with the next frame's header: that frame is still read whole. */
    @Test
    public void aFrameWhoseHeaderCameInTheLastNotificationIsRead() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmA2MainActivity.class, "A2");
        String first = PacketUtil.buildPacket("06 00 61 66 01 02 14");
        String second = PacketUtil.buildPacket("06 00 61 66 01 02 1E");
        // Offsets count hex characters, so 14 is the first seven bytes of the frame.
        screen.reply(first.substring(0, 14));
        // The rest of the first frame arrives followed by the next frame's 4-character header,
        // which the parser must keep and not discard.
        screen.reply(first.substring(14) + "55AA");
        assertEquals("20", screen.text(R.id.tv_a2_fragment_gear));
        // The second frame is then sent without that header, and it must still parse to gear 30.
        screen.reply(second.substring(4));
        assertEquals("30", screen.text(R.id.tv_a2_fragment_gear));
    }
}
