/*
 * Robolectric tests of the A1 screen, driven through CustomerChosenScreen. That helper records the
 * frames the app writes to the device and feeds device replies back in. The first test checks that
 * start is refused before the renewal check. It then verifies a stored time, starts, answers the
 * device, and reads the temperature. Last, it backs out, runs the timer out and drops the link,
 * which shows the timeout dialog. The other tests cover a phone verification loading the time and
 * a counting consumable ending at zero.
 */
package com.dj.djmshare.ui.a1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PhoneVerifier;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.a1.activity.DjmA1MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import protocol.BleCommands;

@RunWith(RobolectricTestRunner.class)
public class A1ScreenTest {

    @Test
    public void timingRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmA1MainActivity.class, "A1");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        // refusedStart taps the switch and returns what was written; the power-start command must
        // not be among it.
        assertFalse(screen.refusedStart(R.id.ib_a1_fragment_function_switch).contains(BleCommands.powerStartCommand));

        // The time is stored before onVerified, which reads it, and the main looper is idled so
        // the posted result lands.
        PrefsHelper.putString("remaining_time", "60");
        DjmA1PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.ib_a1_fragment_function_switch);
        assertEquals(BleCommands.powerStartCommand, screen.writes());
        // The device's answer to the start makes the screen send one follow-up frame, checked on
        // the next line.
        screen.reply(PacketUtil.buildPacket("06 00 02 31 01 02 01"));
        assertEquals(PacketUtil.buildPacket("06 00 02 31 02 05 00"), screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 02 33 01 0A 2D"));
        assertEquals("45℃", screen.text(R.id.tv_temp));

        // Backing out only shows the exit tip. The run still ends through the fragment's handler,
        // which tickToTheEnd drains, and the dropped link then brings up the timeout dialog.
        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        screen.tickToTheEnd(DjmA1PhyFragment.instance.handler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** A passed phone verification hands the stored time to the therapy page. */
    @Test
    public void aPassedPhoneVerificationLoadsTheTime() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmA1MainActivity.class, "A1");
        PrefsHelper.putString("remaining_time", "60");
        ((PhoneVerifier.DismissListener) screen.activity).onDismiss();
        ShadowLooper.idleMainLooper();
        // A stored "60" seconds is shown as 00:01:00.
        assertEquals("00:01:00", screen.text(R.id.tv_a1_fragment_function_run_time));
    }

    /** A counting consumable runs by count: the device's remaining count ends the run at zero. */
    @Test
    public void aCountingConsumableEndsWhenTheDeviceCountsDown() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmA1MainActivity.class, "A1");
        // This consumable code makes the run count-based, and the stored 300 is the total shown
        // after the slash.
        PrefsHelper.putString("consumable_number_code", "A477");
        PrefsHelper.putString("remaining_time", "300");
        DjmA1PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.djm_a1_operation_iv_energy_add).getVisibility());
        // Verification alone writes this frame, before start is pressed.
        assertEquals(PacketUtil.buildPacket("07 00 12 32 02 06 01 2C"), screen.writes());
        screen.click(R.id.ib_a1_fragment_function_switch);
        assertEquals(BleCommands.energyStartCommand, screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 12 31 01 02 01"));
        // This discards what the start reply prompted, so the stop check later sees only later
        // writes.
        screen.writes();
        screen.reply(PacketUtil.buildPacket("07 00 12 32 02 07 00 64"));
        assertEquals("200/300", screen.text(R.id.tv_times));
        screen.reply(PacketUtil.buildPacket("07 00 12 32 02 07 00 00"));
        // At a zero count the display reads 0/0 and the screen writes the stop command by itself.
        assertEquals("0/0", screen.text(R.id.tv_times));
        assertTrue(screen.writes().contains(BleCommands.stopCommand));
    }
}
