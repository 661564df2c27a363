package com.dj.djmshare.ui.k66;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowLooper;

import app.util.PrefsHelper;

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
        Thread.sleep(300);
        assertTrue(device.connected());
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
        assertEquals(0, DjmK66WorkFragment.instance.getTimerRemaining());
        assertEquals(sent, device.writes().size());
    }
}
