/*
 * Drives the X11 main activity against StandIns and a DeviceStandIn with device code X11. The
 * first test checks the tabs, picking mode 04 in the popup, which sends its config frame and
 * relabels the mode, start showing a dialog, and the timeout dialog after a drop. The second sends
 * frames cut short or with an extra byte and expects only the exact alarm frame to raise the
 * handle toast.
 */
package com.dj.djmshare.ui.x11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x11.activity.DjmX11MainActivity;
import com.dj.djmshare.ui.x11.fragment.DjmX11PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import x11.protocol.X11Commands;

@RunWith(RobolectricTestRunner.class)
public class X11ScreenTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own device, which open()
     * installs.
     */
    private final DeviceStandIn device = new DeviceStandIn(null);
    private DjmX11MainActivity activity;

    /**
     * The first idle runs startup work so that advertise() reports exactly 1; the second delivers
     * the connection.
     */
    private void open() {
        StandIns.install();
        device.install();
        PrefsHelper.putString("device_code", "X11");
        activity = Robolectric.buildActivity(DjmX11MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
    }

    @Test
    public void opensOnTherapyConnectsSetsModeAndStartWaitsForTheRenewalCheck() throws Exception {
        open();
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.djm_x11_operation_tv_mode).performClick();
        // The radio button is checked on the fragment's field directly, then the popup is
        // confirmed through its confirm text.
        DjmX11PhyFragment.instance.modeRadioGroup.check(R.id.djm_x11_operation_mode_pop_rb_04);
        DjmX11PhyFragment.instance.popupConfirmText.performClick();
        // The config frame must be written, and the label must show the mode-04 string.
        assertTrue(device.sent(0, X11Commands.CFG_04_07));
        assertEquals(activity.getString(R.string.djm_k201_mode_04),
                ((TextView) activity.findViewById(R.id.djm_x11_operation_tv_mode)).getText().toString());

        activity.findViewById(R.id.djm_main_x11_work_start_ib).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    @Test
    public void onlyFramesWithTheirLengthAndCrcRaiseTheHandleAlarm() {
        open();
        String alarm = X11Commands.ALARM_FF_ON;
        String handle = activity.getString(R.string.djm_w5_Please_check_if_the_handle_is_connected);
        // One frame keeps only the alarm's first nine bytes and adds two zero bytes; the other is
        // the full alarm plus one byte. Neither may raise the toast.
        device.send(HexUtils.hexToBytes(alarm.substring(0, 18) + "0000"));
        device.send(HexUtils.hexToBytes(alarm + "00"));
        ShadowLooper.idleMainLooper();
        // assertNotEquals also passes when no toast has been shown at all.
        assertNotEquals(handle, ShadowToast.getTextOfLatestToast());
        device.send(HexUtils.hexToBytes(alarm));
        ShadowLooper.idleMainLooper();
        // Only the exact alarm frame shows the handle-connect toast.
        assertEquals(handle, ShadowToast.getTextOfLatestToast());
    }
}
