/*
 * Drives the X2Jbs main activity against StandIns and a DeviceStandIn named DME5-3-003-A. The
 * first test picks a mode in the chooser, steps the strength, feeds device reports, and checks
 * that start asks for renewal and, once time is granted, sends the mode and start frames. The
 * second checks that frames split across notifications are joined and that bad checksums are
 * dropped. The third checks that leaving with no session leaves an earlier record alone. All three
 * start from open(), which leaves the device connected.
 */
package com.dj.djmshare.ui.x2jbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x2jbs.activity.DjmX2JbsMainActivity;
import com.dj.djmshare.ui.x2jbs.activity.DjmX2JbsModeChooseActivity;
import com.dj.djmshare.ui.x2jbs.fragment.DjmX2JbsPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X2JbsScreenTest {

    /**
     * Set by open(); the third test reads its calls to the update-record path.
     */
    private StandInServer server;
    private DeviceStandIn device;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<DjmX2JbsMainActivity> controller;
    private DjmX2JbsMainActivity activity;

    /**
     * Stores the same device code the DeviceStandIn was named with; the first idle lets
     * advertise() report exactly 1, and the second delivers the connection.
     */
    private void open() {
        server = StandIns.install();
        device = new DeviceStandIn("DME5-3-003-A").install();
        PrefsHelper.putString("device_code", "DME5-3-003-A");
        controller = Robolectric.buildActivity(DjmX2JbsMainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
    }

    /**
     * Each notification is idled on its own, so a frame split over two calls reaches the screen in
     * two steps.
     */
    private void send(String hex) {
        device.send(HexUtils.hexToBytes(hex));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void modeChoiceAndStrengthReachTheDeviceAndStartWaitsForTheRenewalCheck() throws Exception {
        open();
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        // The settings tab's mode row opens this device's mode chooser.
        activity.findViewById(R.id.djm_set_rl_mode).performClick();
        // Robolectric records the started intent without launching it, so the chooser is built
        // from that intent by hand.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DjmX2JbsModeChooseActivity.class.getName(), next.getComponent().getClassName());
        DjmX2JbsModeChooseActivity chooser = Robolectric.buildActivity(DjmX2JbsModeChooseActivity.class, next).setup().get();
        // Row 03 checks its box and sets the static DjmX2JbsMainActivity.mode to 8, which the
        // start frames use later.
        chooser.findViewById(R.id.djm_jbs_rl_set_mode_choose_03).performClick();
        assertTrue(((CheckBox) chooser.findViewById(R.id.djm_jbs_cb_set_mode_choose_03)).isChecked());
        assertEquals(8, DjmX2JbsMainActivity.mode);
        activity.findViewById(R.id.djm_rb_phy).performClick();

        // The strength check box comes first; the add then writes the frame below and shows 70mJ.
        activity.findViewById(R.id.djm_jbs_operation_cb_strength_choose).performClick();
        activity.findViewById(R.id.djm_jbs_operation_ib_strength_add).performClick();
        assertTrue(device.sent(0, "55AA060006310225026DC1"));
        assertEquals("70mJ", ((TextView) activity.findViewById(R.id.djm_jbs_operation_tv_strength_show)).getText().toString());

        // The device reports its shock wave open and its frequency; start then asks for the renewal.
        send("55AA06000632020101289A");
        send("55AA060006320224057B81");
        assertEquals("5Hz", ((TextView) activity.findViewById(R.id.djm_jbs_operation_tv_frequency_show)).getText().toString());
        activity.findViewById(R.id.djm_jbs_operation_ib_start_stop).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With time granted, start sends the chosen mode and waits for the device's confirmation.
        PrefsHelper.putString("remaining_time", "60");
        // This fragment takes message 393240 after storing the time, not the 393234 the other
        // screens use.
        DjmX2JbsPhyFragment.instance.uiHandler.sendEmptyMessage(393240);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.djm_jbs_operation_ib_start_stop).performClick();
        // sent(0, frame) searches from the first write, so this checks only that both frames went
        // out at some point, not their order.
        assertTrue(device.sent(0, "55AA06000631022B03CD04"));
        assertTrue(device.sent(0, "55AA060006310202019C9A"));

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void framesSplitOverNotificationsAreJoinedAndBadChecksumsDropped() {
        open();
        TextView frequency = activity.findViewById(R.id.djm_jbs_operation_tv_frequency_show);
        // The last byte is wrong, so the frame is dropped and the label keeps 1Hz.
        send("55AA060006320224057B80");
        assertEquals("1Hz", frequency.getText().toString());
        // The same valid frame arrives in two parts; only once both are joined does the label
        // change to 5Hz.
        send("55AA0600063202");
        send("24057B81");
        assertEquals("5Hz", frequency.getText().toString());
    }

    /** Leaving without a session sends no record, so the earlier one on the server stays. */
    @Test
    public void leavingWithoutASessionLeavesTheEarlierRecordAlone() {
        open();
        // record_cid is set to 41 before the activity is destroyed; no update call may then carry
        // cid 41. The loop also passes when no update calls are made.
        PrefsHelper.putString("record_cid", "41");
        controller.pause().stop().destroy();
        // settle lets any server calls started during destroy finish before they are read.
        StandIns.settle();
        for (StandInServer.Request update : server.calls("/record/newUpdateRecordById")) {
            assertNotEquals("41", update.param("cid"));
        }
    }
}
