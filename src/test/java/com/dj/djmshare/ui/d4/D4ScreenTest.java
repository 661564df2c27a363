/*
 * Exercises the D4 main screen with DeviceChosenScreenWithPopups, which connects first and then
 * inspects writes with got and replies with reply. The first test picks programs through choose,
 * watches the layout switch for program 04, checks that a refused Start still reaches the
 * powder-change endpoint, and ends with a dropped link. The second opens a hidden test readout and
 * shows a reported temperature.
 */
package com.dj.djmshare.ui.d4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.d4.activity.DjmD4MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class D4ScreenTest {

    @Test
    public void therapyTabConnectsLoadsProgramsAndStartWaitsForPowderCheckAndRenewal() {
        DeviceChosenScreenWithPopups<DjmD4MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmD4MainActivity.class, "D4").connect();
        // The connected device's address must be shown before anything else is checked.
        assertEquals("D04A00000001", s.text(R.id.djm_d4_operation_tv_bluetooth_address));
        // idle(1000) lets a second of delayed posts run so the startup frame checked next has been
        // written.
        DeviceChosenScreenWithPopups.idle(1000);
        assertTrue(s.got("55 AA 06 00 01 31 02 10 02 FD 63"));
        choose(s, R.id.djm_operation_ns_pop_rb_02);
        assertEquals(s.activity.getString(R.string.djm_s520_operation_ns_Local_nursing), s.text(R.id.djm_d4_operation_tv_mode_value));
        assertEquals("00:02:55", s.text(R.id.djm_d4_operation_tv_image_time_value));
        choose(s, R.id.djm_operation_ns_pop_rb_04);
        // Program 04 swaps in the custom work layout and hides the bottom tab bar.
        assertEquals(View.VISIBLE, s.view(R.id.rl_custom_work_d4).getVisibility());
        assertEquals(View.GONE, s.view(R.id.djm_rg_main_bottom).getVisibility());
        assertTrue(s.got("55 AA 06 00 01 31 02 04 00 3C ED"));
        s.startIsRefused(R.id.djm_d4_operation_ib_start);
        // Start is refused here, yet the powder-change request must already have gone to the
        // server.
        assertTrue(s.server.last("/Facility/ChangePowder") != null);
        s.dropShowsReconnect();
    }

    @Test
    public void theTestReadoutShowsTheReportedTemperature() {
        DeviceChosenScreenWithPopups<DjmD4MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmD4MainActivity.class, "D4").connect();
        // Five clicks on the address text are what open the test readout, which then writes its
        // own query frame.
        for (int i = 0; i < 5; i++) {
            s.click(R.id.djm_d4_operation_tv_bluetooth_address);
        }
        assertTrue(s.got("55 AA 06 00 01 33 02 0E 01 E4 2B"));
        s.reply("09 00 01 33 01 0A 00 2B 05 19");
        // endsWith is used because label text precedes the value in this view.
        assertTrue(s.text(R.id.tv_test_value).endsWith("25.5℃"));
    }

    /**
     * choose opens the program popup from the mode image, checks the given radio button and
     * confirms, then drains the looper with idle(0) so the new program is on screen before the
     * caller asserts.
     */
    private static void choose(DeviceChosenScreenWithPopups<DjmD4MainActivity> s, int program) {
        s.click(R.id.djm_d4_operation_iv_image_mode_bg);
        ((RadioGroup) DeviceChosenScreenWithPopups.popup(R.id.djm_operation_program_pop_ns_iv_mode_select_rg)).check(program);
        DeviceChosenScreenWithPopups.popup(R.id.djm_operation_program_pop_ns_tv_confirm).performClick();
        DeviceChosenScreenWithPopups.idle(0);
    }
}
