/*
 * Checks the K11 screen under DeviceChosenScreen. It switches tabs through the bottom buttons and
 * connects. It then checks the frame sent on connect and the one sent by the ice handle button.
 * Finally it feeds device reports for temperature and remaining time, and confirms that start
 * shows the renewal prompt.
 */
package com.dj.djmshare.ui.rmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreen;
import com.dj.djmshare.ui.rmj.activity.DjmRmjMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DjmRmjScreenTest {

    @Test
    public void handleTemperatureAndStartBehindTheRentalCheck() {
        DeviceChosenScreen<DjmRmjMainActivity> screen = new DeviceChosenScreen<>(DjmRmjMainActivity.class, "K11");
        ViewPager pager = screen.activity.findViewById(R.id.djm_main_viewpager);
        screen.click(R.id.djm_rb_set);
        // The settings button moves the pager to page 4, and the operation button brings it back
        // to page 0.
        assertEquals(4, pager.getCurrentItem());
        screen.click(R.id.djm_rb_phy);
        assertEquals(0, pager.getCurrentItem());

        screen.connect();
        assertTrue(screen.received("55 AA 05 00 11 33 02 18 17 F4"));
        screen.click(R.id.djm_rmj_operation_tv_ice_handle);
        // The handle button sends its frame and also swaps the label to the ice-compress text.
        assertTrue(screen.received("55 AA 06 00 11 31 02 16 00 5F 20"));
        assertEquals(screen.activity.getString(R.string.djm_rmj_ice_compress), screen.text(R.id.djm_rmj_operation_tv_massage_or_ice));

        // the device reports +36.5 degrees: tenths first, then the whole degrees
        screen.report("08 00 11 33 01 08 2B 05 24");
        assertEquals("36.5", screen.text(R.id.djm_rmj_operation_tv_temperature));

        screen.click(R.id.djm_rmj_operation_ib_start);
        // Start goes to the renewal prompt first. The remaining-time report below still updates
        // the screen while the prompt is up.
        assertTrue(screen.renewPromptShown());
        // the remaining work time the device keeps, as hours, minutes, seconds
        screen.report("08 00 11 33 01 80 01 02 03");
        assertEquals("01:02:03", screen.text(R.id.djm_rmj_operation_tv_remaining));
    }
}
