/*
 * Tests the Z1 screen against a DeviceStandIn. open() builds and connects the screen and keeps the
 * device and controller in fields. report() feeds raw frames, built by PacketUtil or cut by hand,
 * so the screen's framing and checksum handling are exercised. The tests cover the tabs, a mode
 * choice, the start behind the renewal check, an energy step, and a temperature frame split in two
 * after a corrupted one. They also cover the remaining time after onDismiss and the stop frame
 * sent when the screen is torn down.
 */
package com.dj.djmshare.ui.z1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.z1.activity.DjmZ1MainActivity;
import com.dj.djmshare.ui.z1.fragment.DjmZ1PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Z1ScreenTest {

    private DeviceStandIn device;
    /**
     * Kept in a field so a test can drive the lifecycle after open().
     */
    private ActivityController<DjmZ1MainActivity> controller;

    private DjmZ1MainActivity open() {
        StandIns.install();
        device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "Z1");
        controller = Robolectric.buildActivity(DjmZ1MainActivity.class).setup();
        DjmZ1MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        return activity;
    }

    private void report(String hex) {
        // Unlike XdyScreen.reply, no header or CRC is added here: the hex must already be a whole
        // frame or a deliberate piece of one.
        device.send(HexUtils.hexToBytes(hex));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnTherapyConnectsAndStartsBehindTheRenewalCheck() throws Exception {
        DjmZ1MainActivity activity = open();
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.djm_z1_operation_rl_item02_bg).performClick();
        // Choosing the second item writes its frame at once, before any start.
        assertTrue(device.sent(0, "55AA06000431021701CCED"));
        activity.findViewById(R.id.djm_z1_operation_ib_start).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PrefsHelper.putString("remaining_time", "60");
        // The same message number the XSD test sends; after 60 s are stored, start is no longer
        // refused.
        DjmZ1PhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.djm_z1_operation_ib_start).performClick();
        assertTrue(device.sent(0, "55AA060004310202015CE3"));
        // The run report goes out before the energy click, which then writes its frame and shows
        // 1.
        report(PacketUtil.buildPacket("06 00 04 31 01 02 01"));
        activity.findViewById(R.id.djm_z1_operation_iv_energy_add).performClick();
        assertTrue(device.sent(0, PacketUtil.buildPacket("07 00 04 31 02 25 00 14")));
        assertEquals("1", ((TextView) activity.findViewById(R.id.djm_z1_operation_tv_energy_current_value)).getText().toString());

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void temperatureFrameSplitAcrossNotificationsIsJoinedAndABadChecksumDropped() throws Exception {
        DjmZ1MainActivity activity = open();
        activity.findViewById(R.id.djm_z1_operation_rl_item06_bg).performClick();
        TextView temperature = activity.findViewById(R.id.djm_z1_operation_tv_temperature);
        String frame = PacketUtil.buildPacket("06 00 11 33 01 09 25");
        // 0000 replaces everything after character 18, so the checksum no longer fits and the
        // reading stays empty.
        report(frame.substring(0, 18) + "0000");
        assertEquals("", temperature.getText().toString());
        // The same frame cut after 10 characters and sent in two reports; the screen must join
        // them to show the reading.
        report(frame.substring(0, 10));
        report(frame.substring(10));
        assertEquals("37℃", temperature.getText().toString());
    }

    /** Verification ends in onDismiss; with no popup open the new time still reaches the screen. */
    @Test
    public void verificationDismissReachesTheScreen() {
        DjmZ1MainActivity activity = open();
        PrefsHelper.putString("remaining_time", "60");
        // onDismiss is called directly, with remaining_time already at 60.
        activity.onDismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(DateFormatUtils.formatDurationHms(60),
                ((TextView) activity.findViewById(R.id.djm_z1_operation_tv_remaining)).getText().toString());
    }

    /** Leaving the screen closes the link only after the stop frames went out. */
    @Test
    public void leavingTheScreenStillSendsTheStopFrames() throws Exception {
        open();
        // Writes are counted before the lifecycle calls, so only frames from the teardown are
        // searched.
        int before = device.writes().size();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(device.sent(before, "55AA060004310202009C22"));
    }
}
