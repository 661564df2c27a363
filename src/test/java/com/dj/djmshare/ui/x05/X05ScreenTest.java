/*
 * Drives the X05 main activity against StandIns and a DeviceStandIn. Choosing mode 1 sends its
 * frame, start first shows a dialog, and a device report that it started makes the screen resend
 * that frame and turn the switch into stop. A dropped link shows the timeout dialog. A separate
 * test feeds ResponseParser two version frames and expects only the one with a valid checksum to
 * be stored.
 */
package com.dj.djmshare.ui.x05;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.device.protocol2.ResponseParser;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x05.activity.DjmX05MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X05ScreenTest {

    @Test
    public void opensOnTherapyConnectsAndStartWaitsForTheRenewalCheck() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "X05");
        DjmX05MainActivity activity = Robolectric.buildActivity(DjmX05MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.iv_x05_fragment_function_mode1).performClick();
        // sent(0, frame) searches every frame since the connection.
        assertTrue(device.sent(0, "55AA06000231020500ACA8"));

        activity.findViewById(R.id.ib_x05_fragment_function_switch).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the device reports it started: the screen runs, sends its power again, and the switch now sends stop
        int sent = device.writes().size();
        device.send(HexUtils.hexToBytes("55AA060002310102015C9B"));
        ShadowLooper.idleMainLooper();
        // The resent frame is the same one the mode-1 tap wrote.
        assertTrue(device.sent(sent, "55AA06000231020500ACA8"));
        sent = device.writes().size();
        activity.findViewById(R.id.ib_x05_fragment_function_switch).performClick();
        // After the device report the same switch writes this stop frame instead of opening the
        // dialog.
        assertTrue(device.sent(sent, "55AA060002310202009CAA"));

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void versionReplyIsTakenOnlyWithItsChecksum() {
        // software_version is set first so the failed parse below has a known value to leave
        // unchanged.
        PrefsHelper.putString("software_version", "");
        // This frame and the next differ only in their last byte; this one fails its checksum and
        // stores nothing.
        ResponseParser.parse("55AA060002330118184E51");
        assertEquals("", PrefsHelper.getString2("software_version"));
        ResponseParser.parse("55AA060002330118184E50");
        // The valid frame stores "2.4".
        assertEquals("2.4", PrefsHelper.getString2("software_version"));
    }
}
