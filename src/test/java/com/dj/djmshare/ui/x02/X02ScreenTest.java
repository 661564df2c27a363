/*
 * Opens the X02 main activity against the StandIns server and a DeviceStandIn, and checks it from
 * the outside. The first test covers the tab pages, the renewal prompt on start, the start frame
 * and record call once time is granted, and the timeout dialog when the link drops. The second
 * opens the hidden test panel and checks that a device frame is shown only when its CRC holds.
 * Both tests share open(), which leaves the device connected before any tap.
 */
package com.dj.djmshare.ui.x02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.x02.activity.DjmX02MainActivity;
import com.dj.djmshare.ui.x02.fragment.DjmPhyFragment_x02;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X02ScreenTest {

    /**
     * Set by open() in each test; the asserts read its recorded calls, such as the record save.
     */
    private StandInServer server;
    /**
     * Set by open() in each test; sent() checks the frames written to it, and send() and drop()
     * act as the device.
     */
    private DeviceStandIn device;

    /**
     * Installs the server and device before the activity is built and stores the device code and
     * both X02 wait values first. The first idle runs startup work so that advertise() reports
     * exactly 1. The second delivers the connection that connected() then confirms.
     */
    private DjmX02MainActivity open() {
        server = StandIns.install();
        device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "X02");
        PrefsHelper.putString("djm_start_waiting_x02", "10");
        PrefsHelper.putString("djm_step_waiting_x02", "5");
        DjmX02MainActivity activity = Robolectric.buildActivity(DjmX02MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        return activity;
    }

    @Test
    public void opensOnTherapyConnectsAndStartsBehindTheRenewalCheck() throws Exception {
        DjmX02MainActivity activity = open();
        ViewPager pages = activity.findViewById(R.id.djm_main_viewpager);
        // The activity opens on page 0, the therapy page; the set tab moves to page 4, and the phy
        // tab returns before start is tapped.
        assertEquals(0, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_set).performClick();
        assertEquals(4, pages.getCurrentItem());
        activity.findViewById(R.id.djm_rb_phy).performClick();

        activity.findViewById(R.id.djm_x02_operation_ns_ib_start).performClick();
        StandIns.settle();
        // With no remaining time, start shows a RenewTipsDialog and does not start.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each customer key is set to "1" and remaining_time to 576, so the next start press goes
        // through.
        for (String customer : new String[]{"client_id", "client_name", "shopid", "verification", "consumable_number"}) {
            PrefsHelper.putString(customer, "1");
        }
        PrefsHelper.putString("remaining_time", "576");
        DjmPhyFragment_x02.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.djm_x02_operation_ns_ib_start).performClick();
        // sent(0, frame) searches every frame written since the connection.
        assertTrue(device.sent(0, "55AA060001310202015C2F"));
        StandIns.settle();
        // The record call must carry the device code stored in open().
        assertEquals("X02", server.last("/record/newSaveGestationRecord").param("devicecode"));

        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** Frames pass only with the right length and CRC; the temperature frame is sign, tenths, units. */
    @Test
    public void deviceFramesShowOnTheTestPanelOnlyWhenTheirCrcHolds() throws Exception {
        DjmX02MainActivity activity = open();
        TextView address = activity.findViewById(R.id.djm_x02_operation_ns_tv_bluetooth_address);
        // Five taps on the address label reveal the test panel, and opening it writes the frame
        // checked next.
        for (int i = 0; i < 5; i++) address.performClick();
        assertTrue(activity.findViewById(R.id.rl_test_show).isShown());
        assertTrue(device.sent(0, "55AA060001330214018420"));

        TextView temperature = activity.findViewById(R.id.tv_test_temperature_now);
        // This frame and the next differ only in their last byte; this one fails its CRC, so the
        // label keeps "-".
        device.send(HexUtils.hexToBytes("55AA090001330108002D051964D1"));
        ShadowLooper.idleMainLooper();
        assertEquals("-", temperature.getText().toString());
        device.send(HexUtils.hexToBytes("55AA090001330108002D051964D0"));
        ShadowLooper.idleMainLooper();
        assertEquals("温度：-25.5℃", temperature.getText().toString());
    }
}
