/*
 * Runs the Dzzjy work screen against the StandInServer and DeviceStandIn. The first test connects
 * the device and sets up a headache program with acupoint a1. It checks that switching on is
 * refused until the renewal check passes, then checks the frames written, the countdown, the saved
 * record and an area picked on a separate screen. The second test checks that destroying the
 * screen without finishing disconnects the device.
 */
package com.dj.djmshare.ui.dzzjy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.dzzjy.DjmDzzjyMainActivity;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAreaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.offsets.PacketUtil;
import app.util.HexUtils;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DzzjyTherapyTest {

    /** Whether the device got frame; the screen writes from its own threads. */
    private static boolean sent(DeviceStandIn device, byte[] frame) throws InterruptedException {
        // Frames are compared as hex with the spaces removed, the form passed to device.sent.
        return device.sent(0, HexUtils.bytesToHex(frame).replace(" ", ""));
    }

    @Test
    public void aChosenProgramRunsOnTheDeviceBehindTheRenewalCheckAndIsRecorded() throws Exception {
        StandInServer server = StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K6");
        // what the login and the customer choice leave behind
        for (String key : new String[]{"verification", "consumable_number", "client_name", "shopid"}) {
            PrefsHelper.putString(key, "");
        }
        PrefsHelper.putString("client_id", "c1");
        Robolectric.buildActivity(DjmDzzjyMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        StandIns.settle();
        DjmDzzjyWorkFragment work = DjmDzzjyWorkFragment.instance;
        View root = work.getRootView();
        // the calendar's true solar time
        assertTrue(((TextView) root.findViewById(R.id.tv_djm_fragment_dzzjy_work_suntime)).getText().toString().matches("\\d\\d:\\d\\d"));
        root.findViewById(R.id.djm_main_dzjjy_work_btn_startPhy).performClick();
        root.findViewById(R.id.djm_dzjjy_phy_layout_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_dzjjy_phy_project_select_rb_headache).performClick();
        ((ToggleButton) root.findViewById(R.id.djm_dzjjy_phy_acupoint_tb_a1)).setChecked(true);

        // Not verified: the switch asks for the rental time, which the stand-in refuses.
        root.findViewById(R.id.djm_dzjjy_phy_ib_switch).performClick();
        StandIns.settle();
        assertEquals(1, server.calls("/Facility/getDeviceValidtime").size());
        assertFalse(work.therapyRunning);

        // onVerified(0) marks the check as passed, so the second press of the switch starts the
        // program.
        work.onVerified(0);
        root.findViewById(R.id.djm_dzjjy_phy_ib_switch).performClick();
        // Three one-second steps of the main looper's clock. The shown time drops by 3 seconds
        // from 00:30:00, which is the 00:29:57 checked below.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The screen writes from its own threads, so a short sleep and a settle let the frames
        // arrive.
        Thread.sleep(200);
        StandIns.settle();
        // Handle 1 is first mapped to its frame index. Both expected frames are built for that
        // index.
        int a1 = PacketUtil.mapIndex(1);
        assertTrue(sent(device, PacketUtil.buildFrameWith43(a1, 5)));
        assertTrue(sent(device, PacketUtil.buildFrameWith2(a1, 1)));
        assertEquals("00:29:57", ((TextView) root.findViewById(R.id.djm_dzjjy_phy_tv_time)).getText().toString());
        // The saved record must carry the client_id and device_code set above.
        assertEquals("c1", server.last("/record/newSaveGestationRecord").param("customerID"));
        assertEquals("K6", server.last("/record/newSaveGestationRecord").param("devicecode"));

        // the area picked on the area screen comes back to the address
        root.findViewById(R.id.djm_main_dzzjy_work_tv_address).performClick();
        // The address click starts the area screen. Its intent is then used to build a real
        // DjmDzjjyAreaActivity.
        Intent pick = shadowOf(work.getActivity()).getNextStartedActivity();
        Activity area = Robolectric.buildActivity(DjmDzjjyAreaActivity.class, pick).setup().get();
        ListView list = area.findViewById(R.id.djm_dzjjy_area_lv_side);
        // Clicking the first side-list row picks that area and must finish the screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_layout).performClick();
        assertTrue(area.isFinishing());
        // Separately built activities do not pass results to each other, so the area screen's
        // result is handed to the work screen by hand.
        shadowOf(work.getActivity()).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("安庆", ((TextView) root.findViewById(R.id.djm_main_dzzjy_work_tv_address)).getText().toString());
    }

    /** A work screen the system destroys in the background, without finishing, lets the device go. */
    @Test
    public void aScreenDestroyedWithoutFinishingLetsTheDeviceGo() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K6");
        PrefsHelper.putString("client_id", "c1");
        ActivityController<DjmDzzjyMainActivity> main = Robolectric.buildActivity(DjmDzzjyMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        StandIns.settle();
        assertTrue(device.connected());

        main.pause().stop().destroy();
        // Polls up to 100 times at 20 ms, about 2 seconds, for the disconnect.
        for (int i = 0; i < 100 && device.connected(); i++) {
            Thread.sleep(20);
        }
        assertFalse(device.connected());
    }
}
