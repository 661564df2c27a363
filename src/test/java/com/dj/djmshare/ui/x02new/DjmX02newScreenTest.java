package com.dj.djmshare.ui.x02new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.PacketUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreen;
import com.dj.djmshare.ui.x02new.activity.DjmX02newMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DjmX02newScreenTest {

    @Test
    public void gearGoesToTheDeviceAndStartWaitsForTheRentalCheck() {
        DeviceChosenScreen<DjmX02newMainActivity> screen = new DeviceChosenScreen<>(DjmX02newMainActivity.class, "X02");
        assertEquals("00:00:00", screen.text(R.id.tv_x02new_fragment_function_run_time));
        screen.connect();
        // The first frame is checked only after 900 ms of the clock have run.
        screen.idle(900);
        assertTrue(screen.received(PacketUtil.buildPacket("06 00 A7 31 02 01 01")));

        screen.click(R.id.djm_x02new_phy_ib_gear_add);
        assertEquals("1%", screen.text(R.id.tv_x02new_fragment_gear));
        // Expected frames are built with PacketUtil.buildPacket, so they carry whatever framing it
        // adds around the listed bytes.
        assertTrue(screen.received(PacketUtil.buildPacket("06 00 A7 32 02 0A 01")));

        screen.click(R.id.ib_x02new_fragment_function_switch);
        assertTrue(screen.renewPromptShown());
    }
}
