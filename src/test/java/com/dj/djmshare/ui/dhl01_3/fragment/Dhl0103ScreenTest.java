/*
 * Runs the DHL01-3 therapy screen through CustomerChosenScreen. The first test refuses the switch
 * until onVerified(1), then expects the switch to write two frames, a reported temperature, and a
 * strength add that changes both the display and the writes. It ends with the exit dialog, a saved
 * record after ticking out, and a timeout on drop. The second test feeds broken and valid frames
 * and checks what the parser takes.
 */
package com.dj.djmshare.ui.dhl01_3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.dhl01_3.activity.DjmDhl0103MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Dhl0103ScreenTest {

    @Test
    public void therapyRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmDhl0103MainActivity.class, "DHL01-3");
        // The switch is already shown right after setup, before the tabs are switched.
        assertTrue(screen.activity.findViewById(R.id.djm_dhl0103_ib_switch).isShown());
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        // Only a prefix of the start frame is searched, so any frame beginning this way counts as
        // a refused-start failure.
        assertFalse(screen.refusedStart(R.id.djm_dhl0103_ib_switch).contains("55AA06001131020201"));

        PrefsHelper.putString("remaining_time", "60");
        DjmDhl0103PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_dhl0103_ib_switch);
        // One verified click writes two frames, compared in order through frames.
        assertEquals(CustomerChosenScreen.frames("55AA060011310202019FEE", PacketUtil.buildPacket("06 00 11 31 02 05 01")), screen.writes());
        screen.reply("55 AA 06 00 11 31 01 02 01 9F 1E");
        screen.reply(PacketUtil.buildPacket("06 00 11 33 01 09 2A"));
        assertEquals("42℃", screen.text(R.id.djm_dhl0103_operation_tv_temp));
        screen.click(R.id.djm_dhl0103_ib_strength_add);
        // The strength display and the written strength frame change together on one add click.
        assertEquals("2", screen.text(R.id.tv_dhl0103_operation_fragment_strength));
        assertEquals(PacketUtil.buildPacket("06 00 11 31 02 05 02"), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());

        JsonObject saved = screen.tickToTheEnd(DjmDhl0103PhyFragment.instance.uiHandler);
        // After ticking out, the time readout reads zero.
        assertEquals("00:00:00", screen.text(R.id.djm_dhl0103_tv_time));
        // The saved record carries the client name as clientname.
        assertEquals("client_name-1", saved.get("clientname").getAsString());
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** Frames with a wrong CRC or length are dropped; the version byte is read in tenths. */
    @Test
    public void theParserDropsBrokenFramesAndReadsTheVersion() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmDhl0103MainActivity.class, "DHL01-3");
        // This frame ends in two zero bytes where its checksum should be, and the next one carries
        // an extra byte, so neither may set the temperature.
        screen.reply("55 AA 06 00 11 33 01 09 2A 00 00");
        screen.reply(PacketUtil.buildPacket("06 00 11 33 01 09 2A 2A"));
        // The readout stays empty, which shows both frames were dropped.
        assertEquals("", screen.text(R.id.djm_dhl0103_operation_tv_temp));
        screen.reply(PacketUtil.buildPacket("06 00 11 33 01 18 0F"));
        assertEquals("1.5", PrefsHelper.getString2("software_version"));
    }
}
