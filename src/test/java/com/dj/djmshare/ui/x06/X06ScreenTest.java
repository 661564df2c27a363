/*
 * Drives the X06 main activity against StandIns and a DeviceStandIn. Start shows a dialog until
 * remaining_time is stored and the fragment's handler receives 393234. After that, start sends the
 * RM-on and level frames, and once the device reports RM on, the switch sends three stop frames. A
 * dropped link shows the timeout dialog. A separate test feeds FrameParser version frames with a
 * wrong checksum or an extra byte and expects only the exact frame to be stored.
 */
package com.dj.djmshare.ui.x06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.protocol5.FrameParser;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x06.activity.DjmX06MainActivity;
import com.dj.djmshare.ui.x06.fragment.DjmX06PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X06ScreenTest {

    @Test
    public void opensOnTherapyConnectsStartsBehindTheRenewalCheckAndStops() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "X06");
        DjmX06MainActivity activity = Robolectric.buildActivity(DjmX06MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.ib_x06_fragment_function_switch).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // time granted: care mode (RM), so start sends RM on, then level 0
        PrefsHelper.putString("remaining_time", "60");
        // The handler message makes the fragment act on the stored time; the idle runs it before
        // the next tap.
        DjmX06PhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        // Counting first limits sent(before, frame) to the frames written by this press.
        int before = device.writes().size();
        activity.findViewById(R.id.ib_x06_fragment_function_switch).performClick();
        // Both frames must follow the count; their order is not checked.
        assertTrue(device.sent(before, "55AA060002310202015C6B"));
        assertTrue(device.sent(before, "55AA06000231020500ACA8"));

        // the device reports RM on: therapy runs, so the switch now stops both modes
        device.send(HexUtils.hexToBytes("55AA060002310102015C9B"));
        ShadowLooper.idleMainLooper();
        before = device.writes().size();
        activity.findViewById(R.id.ib_x06_fragment_function_switch).performClick();
        // While therapy runs, one press writes all three stop frames: the level frame and the
        // stops for both modes.
        assertTrue(device.sent(before, "55AA06000231020500ACA8"));
        assertTrue(device.sent(before, "55AA060002310202009CAA"));
        assertTrue(device.sent(before, "55AA060002310204003CA9"));

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void versionFrameNeedsItsChecksumAndExactLength() {
        // This frame has the wrong last byte, and the next has one extra byte; both are dropped,
        // so the key stays unset.
        FrameParser.parseFrame("55AA0600023301180F4011");
        FrameParser.parseFrame("55AA0600023301180F401000");
        assertNull(PrefsHelper.getString2("software_version"));
        FrameParser.parseFrame("55AA0600023301180F4010");
        // The exact frame stores "1.5".
        assertEquals("1.5", PrefsHelper.getString2("software_version"));
    }
}
