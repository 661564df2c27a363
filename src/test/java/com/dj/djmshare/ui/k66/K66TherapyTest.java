/*
 * Checks the K66 work screen against the StandInServer and DeviceStandIn. Each test starts
 * DjmK66MainActivity, lets the device advertise and connect, and then works through
 * DjmK66WorkFragment.instance. The switch must do nothing before an order time exists. A started
 * order must write a fixed frame sequence for both handles and stop them when its time ends.
 * Destroying the screen must end the countdown thread.
 */
package com.dj.djmshare.ui.k66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.k66.activity.DjmK66MainActivity;
import com.dj.djmshare.ui.k66.fragment.DjmK66WorkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.offsets.PacketUtil;
import app.util.HexUtils;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class K66TherapyTest {

    @Test
    public void theOrderStartsOnlyBehindTheRenewalCheck() throws Exception {
        StandInServer server = StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K66");
        Robolectric.buildActivity(DjmK66MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        StandIns.settle();
        // The extra 300 ms lets frames written on connection arrive first, so the count taken next
        // leaves them out.
        Thread.sleep(300);
        assertTrue(device.connected());
        // Later checks compare against this count, so only writes caused by the switch are
        // counted.
        int sent = device.writes().size();
        View root = DjmK66WorkFragment.instance.getRootView();
        root.findViewById(R.id.btn_k66_fragment_mode_two).performClick();
        root.findViewById(R.id.djm_dzjjy_phy_ib_strength_add).performClick();
        assertEquals("2%", ((TextView) root.findViewById(R.id.tv_k66_fragment_strength)).getText().toString());

        // No order time yet: the switch asks for the rental time, which the stand-in refuses.
        root.findViewById(R.id.djm_dzjjy_phy_ib_switch).performClick();
        StandIns.settle();
        Thread.sleep(300);
        assertEquals(1, server.calls("/Facility/getDeviceValidtime").size());
        // A refused check leaves no countdown and adds no write.
        assertEquals(0, DjmK66WorkFragment.instance.getTimerRemaining());
        assertEquals(sent, device.writes().size());
    }

    @Test
    public void bothHandlesStartInOrderAndStopWhenThePaidTimeRunsOut() throws Exception {
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K66");
        Robolectric.buildActivity(DjmK66MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        device.advertise();
        ShadowLooper.idleMainLooper();
        StandIns.settle();
        Thread.sleep(300);
        DjmK66WorkFragment work = DjmK66WorkFragment.instance;
        View root = work.getRootView();
        // Sixty seconds of paid time, so the switch has an order to start.
        work.setRemainingTime(60);
        root.findViewById(R.id.btn_k66_fragment_mode_two).performClick();
        int sent = device.writes().size();
        root.findViewById(R.id.djm_dzjjy_phy_ib_switch).performClick();
        // onFinish(0) ends the paid time at once, which must stop both handles.
        work.onFinish(0);
        // handle 1 runs mode 2, handle 6 mode 1, both at strength 1 and stall 1
        List<String> expected = new ArrayList<>();
        // Each pair is a handle number and its mode. For each handle, the mode frame, an extended
        // frame at strength 1 and stall 1, and a 2-frame with 1 follow in that order. After both
        // handles, each gets a 2-frame with 0, handle 1 first.
        for (int[] handle : new int[][]{{1, 2}, {6, 1}}) {
            int index = PacketUtil.mapIndex(handle[0]);
            expected.add(hex(PacketUtil.buildFrameWith43(index, handle[1])));
            expected.add(hex(PacketUtil.buildExtendedFrame(index, 1, 1)));
            expected.add(hex(PacketUtil.buildFrameWith2(index, 1)));
        }
        expected.add(hex(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(1), 0)));
        expected.add(hex(PacketUtil.buildFrameWith2(PacketUtil.mapIndex(6), 0)));
        // Waits up to 2 seconds for at least the expected number of writes. The extra 200 ms after
        // it lets any stray write show up in the comparison.
        for (int i = 0; i < 100 && device.writes().size() < sent + expected.size(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<String> written = new ArrayList<>();
        for (byte[] frame : device.writes().subList(sent, device.writes().size())) {
            written.add(hex(frame));
        }
        // List equality checks the order of the frames as well as their content.
        assertEquals(expected, written);
    }

    @Test
    public void closingTheScreenEndsTheOrderCountdownThread() throws Exception {
        StandIns.install();
        new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K66");
        ActivityController<DjmK66MainActivity> screen = Robolectric.buildActivity(DjmK66MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Threads that exist before the countdown starts. The countdown thread is then picked out
        // as a new thread by its class name.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        DjmK66WorkFragment.instance.setRemainingTime(60);
        Thread countdown = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().equals("order.OrderCountdown$CountdownThread")) {
                countdown = thread;
            }
        }
        screen.pause().stop().destroy();
        // Destroying the screen must end that thread within the 3-second join.
        countdown.join(3000);
        assertFalse(countdown.isAlive());
    }

    private static String hex(byte[] frame) {
        // Hex without spaces, so frames compare as strings and a mismatch prints readably.
        return HexUtils.bytesToHex(frame).replace(" ", "");
    }
}
