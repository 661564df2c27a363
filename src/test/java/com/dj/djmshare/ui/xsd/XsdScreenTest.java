/*
 * Opens the XSD screen with a connected device and checks that the tabs move the pager. It then
 * checks that start is refused behind the renewal check while no time is stored. Once 60 s are
 * stored and the fragment gets message 393234, start writes its frame. Finally, a dropped link
 * must show the timeout dialog.
 */
package com.dj.djmshare.ui.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.xsd.activity.DjmXsdMainActivity;
import com.dj.djmshare.ui.xsd.fragment.DjmXsdPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class XsdScreenTest {

    @Test
    public void opensOnTherapyConnectsAndStartsBehindTheRenewalCheck() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "XSD");
        // setup() runs the activity through create, start and resume before the device advertises.
        DjmXsdMainActivity activity = Robolectric.buildActivity(DjmXsdMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.djm_xsd_operation_ib_start).performClick();
        // The prompt follows the renewal check's answer, hence settle() before the assertion.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PrefsHelper.putString("remaining_time", "60");
        DjmXsdPhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        // The write count just before the second click, passed to sent() together with the
        // expected start frame.
        int before = device.writes().size();
        activity.findViewById(R.id.djm_xsd_operation_ib_start).performClick();
        assertTrue(device.sent(before, "55AA06001E310202019EBA"));

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
