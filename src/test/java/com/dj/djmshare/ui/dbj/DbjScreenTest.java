/*
 * Runs the DBJ main activity against a DeviceStandIn and the server StandIns, installed before the
 * activity is built and with device_code stored first. The first test goes from scan and connect,
 * through the tab pager, to a program write. It then covers a Start refused with a dialog, a Start
 * that writes after the handler message, raising energy once the device confirms, and a timeout
 * dialog when the link drops. The second test feeds FrameDispatcher directly to show that only
 * complete frames with a matching checksum change stored values.
 */
package com.dj.djmshare.ui.dbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.serial2.FrameDispatcher;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.dbj.activity.DjmDbjMainActivity;
import com.dj.djmshare.ui.dbj.fragment.DjmDbjPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DbjScreenTest {

    @Test
    public void opensOnTherapyConnectsAndStartsBehindTheRenewalCheck() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "DBJ");
        DjmDbjMainActivity activity = Robolectric.buildActivity(DjmDbjMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // One advertise must be seen by the activity's scan, and the next drain of the looper
        // completes the connection.
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        // The activity opens on page 0, and the settings button moves the pager to page 4 before
        // the therapy button brings it back.
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        // before marks how many frames were already written, so sent only looks at frames written
        // after the click.
        int before = device.writes().size();
        activity.findViewById(R.id.djm_dbj_operation_rl_item03_bg).performClick();
        assertTrue(device.sent(before, "55AA06000431021702CDAD"));

        activity.findViewById(R.id.djm_dbj_operation_ib_start).performClick();
        // settle lets background work finish so the refusal dialog is up when it is checked.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PrefsHelper.putString("remaining_time", "60");
        DjmDbjPhyFragment.instance.handler.sendEmptyMessage(393234);
        // The handler's work runs on the main looper, so the looper is drained before Start is
        // clicked again.
        ShadowLooper.idleMainLooper();
        before = device.writes().size();
        activity.findViewById(R.id.djm_dbj_operation_ib_start).performClick();
        assertTrue(device.sent(before, "55AA060004310202015CE3"));
        // the device confirms the start: the screen runs, so energy can be raised
        device.send(HexUtils.hexToBytes("55AA060004310102015C13"));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.djm_dbj_operation_iv_energy_add).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.djm_dbj_operation_tv_energy_current_value)).getText().toString());

        device.drop();
        ShadowLooper.idleMainLooper();
        // Dropping the link must end in the timeout dialog once the looper has run.
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void parserTakesOnlyFramesWithTheirLengthAndCrc() {
        // The version is cleared first so the empty check proves that neither bad frame was taken.
        PrefsHelper.putString("software_version", "");
        // This frame differs from the accepted one only in its last checksum byte, and the next
        // one lacks that byte altogether.
        FrameDispatcher.dispatch("55AA0600043301180C41D9");
        FrameDispatcher.dispatch("55AA0600043301180C41");
        assertEquals("", PrefsHelper.getString2("software_version"));
        FrameDispatcher.dispatch("55AA0600043301180C41D8");
        assertEquals("1.2", PrefsHelper.getString2("software_version"));
    }
}
