/*
 * Opens the X04old main activity against StandIns and a DeviceStandIn with device code X04OLD, and
 * waits until the device has advertised once and is connected. It then checks that the activity
 * opens on page 0, that the set tab moves to page 4, that the switch shows a dialog after settle,
 * and that dropping the device shows the timeout dialog.
 */
package com.dj.djmshare.ui.x04old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x04old.activity.DjmX04oldMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X04oldScreenTest {

    @Test
    public void opensOnTherapyConnectsAndStartWaitsForTheRenewalCheck() {
        // Install comes before building the activity, as in the other screen tests, so the device
        // already advertises when the activity starts.
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "X04OLD");
        DjmX04oldMainActivity activity = Robolectric.buildActivity(DjmX04oldMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The first idle runs startup work so that advertise() reports exactly 1; the second
        // delivers the connection.
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.ib_x04_fragment_function_switch).performClick();
        StandIns.settle();
        // Only the latest dialog is checked; settle lets the server calls finish before it is
        // read.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
