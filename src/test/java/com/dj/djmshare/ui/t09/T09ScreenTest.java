/*
 * Checks DjmT09MainActivity, connected as device T09, against frames named in WorkCommands or
 * given as hex. One test clicks the flow, pressure, LED mode and gear controls, and checks that
 * each click updates the view and sends its frame. The other taps the order time five times to
 * turn on the test readout, then checks that a reply's readings appear on screen.
 */
package com.dj.djmshare.ui.t09;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.t09.activity.DjmT09MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.WorkCommands;

@RunWith(RobolectricTestRunner.class)
public class T09ScreenTest {

    @Test
    public void therapyTabConnectsSendsModesAndLevelsAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmT09MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmT09MainActivity.class, "T09").connect();
        DeviceChosenScreenWithPopups.idle(1100);
        assertTrue(s.got(WorkCommands.queryCommand));
        assertTrue(s.got(WorkCommands.workMode0));
        s.click(R.id.djm_t09_seyo_operation_iv_flow_add);
        // After one add click the shown flow reads 2, and the frame for that level must already
        // have been sent.
        assertEquals("2", s.text(R.id.djm_t09_seyo_operation_tv_flow_current_value));
        assertTrue(s.got(WorkCommands.flowLevel2));
        s.click(R.id.djm_t09_seyo_operation_iv_pressure_add);
        assertTrue(s.got("06 00 0C 31 02 06 10"));
        // Switching to LED mode makes the LED control layout visible and sends workMode2 before
        // the gear control is used.
        s.click(R.id.djm_t09_operation_tv_mode_led);
        assertEquals(View.VISIBLE, s.view(R.id.rl_t09_led_operation_layout).getVisibility());
        assertTrue(s.got(WorkCommands.workMode2));
        s.click(R.id.djm_t09_led_operation_iv_gear_add);
        assertTrue(s.got("06 00 0C 31 02 08 02"));
        s.startIsRefused(R.id.djm_main_t09_work_start_ib);
        s.dropShowsReconnect();
    }

    @Test
    public void fiveTapsOnTheTimeShowTheDevicesTestReadings() {
        DeviceChosenScreenWithPopups<DjmT09MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmT09MainActivity.class, "T09").connect();
        // The testOn frame is checked only after the fifth tap.
        for (int i = 0; i < 5; i++) {
            s.click(R.id.djm_main_t09_orderTime_tv);
        }
        assertTrue(s.got(WorkCommands.testOn));
        s.reply("0A 00 0C 33 01 1B 01 02 03 04 05");
        String shown = s.text(R.id.djm_t09_tv_test_value);
        // The shown text is passed as the assertion message, so a failure prints what the screen
        // displayed.
        assertTrue(shown, shown.contains("1Kpa") && shown.contains("4Kpa") && shown.endsWith("5"));
    }
}
