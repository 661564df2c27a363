/*
 * Drives the D2 therapy screen through CustomerChosenScreen against a connected simulated device
 * and checks the exact frames the screen writes. The first test refuses Start until the renewal
 * check passes, which takes a stored remaining_time and then onVerified(1). After that, Start, the
 * device's confirmation, and strength and frequency changes each write specific frames, and the
 * test then covers back press, ticking the session out and a dropped link. The second test checks
 * that the device's countdown can shorten the displayed order time.
 */
package com.dj.djmshare.ui.d2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.d2.activity.DjmD2MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class D2ScreenTest {

    @Test
    public void strengthAndFrequencyRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmD2MainActivity.class, "D2");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        // refusedStart clicks Start before any verification, and the start frame must not be among
        // the writes it returns.
        assertFalse(screen.refusedStart(R.id.djm_d2_operation_ib_start).contains(DjmD2PhyFragment.START));

        PrefsHelper.putString("remaining_time", "60");
        DjmD2PhyFragment.currentInstance.onVerified(1);
        // onVerified posts its UI work to the main looper, so the queue is drained before Start is
        // clicked.
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_d2_operation_ib_start);
        assertEquals(DjmD2PhyFragment.START, screen.writes());
        // Strength and frequency are raised only after this device reply to the start, and each
        // reply is consumed on its own.
        screen.reply("55 AA 06 00 04 31 01 02 01 5C 13");
        // writes() hands back only the frames written since its last call, so this compares just
        // what the reply produced.
        assertEquals(CustomerChosenScreen.frames(PacketUtil.buildPacket("06 00 04 31 02 05 00"), PacketUtil.buildPacket("06 00 04 31 02 03 01")), screen.writes());
        screen.click(R.id.djm_d2_operation_iv_strength_add);
        screen.click(R.id.djm_d2_operation_rb_frequency_02);
        assertEquals("1", screen.text(R.id.djm_d2_operation_tv_strength));
        assertEquals(CustomerChosenScreen.frames(PacketUtil.buildPacket("06 00 04 31 02 05 01"), PacketUtil.buildPacket("06 00 04 31 02 03 02")), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // tickToTheEnd runs the fragment's uiHandler until the session ends and returns the JSON
        // record it saved.
        JsonObject saved = screen.tickToTheEnd(DjmD2PhyFragment.currentInstance.uiHandler);
        assertEquals("2", saved.get("temperature").getAsString());
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        // Once the link drops and the looper is drained, the timeout dialog must be showing even
        // after the session ended.
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** The device's own countdown (h m s) may shorten the order, never lengthen it. */
    @Test
    public void theDevicesRemainingTimeOnlyShortensTheOrder() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmD2MainActivity.class, "D2");
        PrefsHelper.putString("remaining_time", "600");
        DjmD2PhyFragment.currentInstance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.reply(PacketUtil.buildPacket("08 00 04 33 01 80 01 00 00"));
        // 600 seconds of order time reads as 00:10:00 after the first device report.
        assertEquals("00:10:00", screen.text(R.id.djm_d2_operation_tv_time));
        screen.reply(PacketUtil.buildPacket("08 00 04 33 01 80 00 02 03"));
        // The second report's shorter time replaces the order time on the display.
        assertEquals("00:02:03", screen.text(R.id.djm_d2_operation_tv_time));
    }
}
