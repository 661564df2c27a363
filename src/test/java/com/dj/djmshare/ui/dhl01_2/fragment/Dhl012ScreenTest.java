/*
 * Runs the DHL01-2 heating screen through CustomerChosenScreen. Before verification the switch is
 * refused. After onVerified(1) it writes the start frame, the device's reply lets the stall add
 * write its own frame, and status replies set the stall and temperature readouts. Back press,
 * ticking the session out on the fragment's handler, and a dropped link close the test.
 */
package com.dj.djmshare.ui.dhl01_2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.dhl01_2.activity.DjmDhl012MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Dhl012ScreenTest {

    @Test
    public void heatingRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmDhl012MainActivity.class, "DHL01-2");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        // The refused click must not have written the start frame that the verified click writes
        // below.
        assertFalse(screen.refusedStart(R.id.djm_dhl012_operation_ib_switch).contains("55AA060011310202019FEE"));

        PrefsHelper.putString("remaining_time", "60");
        DjmDhl012PhyFragment.instance.onVerified(1);
        // The verification posts work to the main looper, which is drained before the switch is
        // clicked.
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_dhl012_operation_ib_switch);
        assertEquals("55AA060011310202019FEE", screen.writes());
        // The stall add is clicked only after this device reply to the start.
        screen.reply("55 AA 06 00 11 31 01 02 01 9F 1E");
        screen.click(R.id.djm_dhl012_operation_ib_stall_add);
        assertEquals(PacketUtil.buildPacket("06 00 11 31 02 05 01"), screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 11 33 01 06 04"));
        // The reported stall replaces what the add click showed, so the device's value wins.
        assertEquals("4", screen.text(R.id.djm_dhl012_operation_tv_stall));
        screen.reply(PacketUtil.buildPacket("06 00 11 33 01 09 29"));
        assertEquals("41℃", screen.text(R.id.djm_dhl012_operation_tv_temp));

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // This fragment's timer runs on a field named handler, not uiHandler as in the other
        // screens.
        screen.tickToTheEnd(DjmDhl012PhyFragment.instance.handler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
