/*
 * Checks the X04 main activity through DeviceChosenScreen. Its tabs move the pager between page 0
 * and page 1. Connecting sends two frames within 2100 ms. Start asks the server for the valid time
 * and shows the renewal prompt without sending the start frame, and dropping the device shows the
 * timeout dialog.
 */
package com.dj.djmshare.ui.x04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreen;
import com.dj.djmshare.ui.x04.activity.DjmX04MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DjmX04ScreenTest {

    @Test
    public void therapyTabConnectsAndStartWaitsForTheRentalCheck() {
        DeviceChosenScreen<DjmX04MainActivity> screen = new DeviceChosenScreen<>(DjmX04MainActivity.class, "X04");
        ViewPager pager = screen.activity.findViewById(R.id.djm_main_viewpager);
        assertEquals(0, pager.getCurrentItem());
        screen.click(R.id.djm_rb_record);
        assertEquals(1, pager.getCurrentItem());
        screen.click(R.id.djm_rb_phy);
        assertEquals(0, pager.getCurrentItem());

        screen.connect();
        // Both frames are checked only after 2100 ms of the clock have run.
        screen.idle(2100);
        assertTrue(screen.received("55 AA 06 00 01 31 02 01 01 AC 2F"));
        assertTrue(screen.received("55 AA 05 00 01 33 02 19 17 31"));
        // the handle answers the query with its hardware version
        screen.report("06 00 01 33 01 19 0B");

        screen.click(R.id.djm_s520_operation_ns_ib_start);
        // Start must first call /Facility/getDeviceValidtime; the same press shows the prompt and
        // must not send the start frame checked below.
        assertNotNull(screen.server.last("/Facility/getDeviceValidtime"));
        assertTrue(screen.renewPromptShown());
        assertFalse(screen.received("55 AA 06 00 01 31 02 02 01 5C 2F"));

        screen.device.drop();
        // idle(0) runs the disconnect handling before the dialog is checked.
        screen.idle(0);
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
