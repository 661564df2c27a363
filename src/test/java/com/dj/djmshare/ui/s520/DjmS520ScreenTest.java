/*
 * Tests the S520 screen with DeviceChosenScreen and its server. The first test checks the time and
 * step count each program shows, and the frame sent after connecting. It then confirms that start
 * first posts to ChangePowder and only then raises the renewal prompt. The second test stores a
 * powder row that needs changing, enters a consumable code in the dialog, and checks that the
 * server marks it used. The third test confirms that a frame with a bad check is ignored and that
 * two fault reports show different toasts.
 */
package com.dj.djmshare.ui.s520;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.google.gson.JsonObject;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.DeviceChosenScreen;
import com.dj.djmshare.ui.s520.activity.DjmS520MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DjmS520ScreenTest {

    @Test
    public void programTablesTimeTheProgramsAndStartChecksPowderThenRental() {
        DeviceChosenScreen<DjmS520MainActivity> screen = new DeviceChosenScreen<>(DjmS520MainActivity.class, "S520");
        // full-face care at level 3 runs 576 s in ten steps
        assertEquals("00:09:36", screen.text(R.id.djm_s520_operation_ns_tv_image_time_value));
        // Full-face care starts at step 1 of 10.
        assertEquals("1/10", screen.text(R.id.djm_s520_operation_ns_tv_step_value));

        screen.click(R.id.djm_s520_operation_ns_iv_image_mode_bg);
        // The program picker is a PopupWindow, reached through the application shadow's most
        // recent popup.
        android.view.View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioGroup) pop.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_rg)).check(R.id.djm_operation_ns_pop_rb_03);
        pop.findViewById(R.id.djm_operation_program_pop_ns_tv_confirm).performClick();
        assertEquals(screen.activity.getString(R.string.djm_s520_operation_ns_Eye_care), screen.text(R.id.djm_s520_operation_ns_tv_mode_value));
        // Eye care runs 165 s, shown as 00:02:45, and has 7 steps.
        assertEquals("00:02:45", screen.text(R.id.djm_s520_operation_ns_tv_image_time_value));
        assertEquals("1/7", screen.text(R.id.djm_s520_operation_ns_tv_step_value));

        screen.connect();
        // Idles 2100 so the frame the screen sends after connecting is due and written.
        screen.idle(2100);
        assertTrue(screen.received("55 AA 06 00 01 31 02 01 01 AC 2F"));
        screen.report("06 00 01 33 01 19 0B");

        screen.click(R.id.djm_s520_operation_ns_ib_start);
        StandInServer.Request powder = screen.server.last("/Facility/ChangePowder");
        // The powder request carries this deviceid before any renewal prompt appears.
        assertEquals("D04A00000001", powder.param("deviceid"));
        assertTrue(screen.renewPromptShown());
    }

    @Test
    public void aSpentPowderPackIsChangedWithItsCodeBeforeTheRentalCheck() {
        DeviceChosenScreen<DjmS520MainActivity> screen = new DeviceChosenScreen<>(DjmS520MainActivity.class, "S520");
        JsonObject powder = new JsonObject();
        powder.addProperty("deviceid", "D04A00000001");
        powder.addProperty("changePowder", 1);
        powder.addProperty("tips", 0);
        powder.addProperty("totaltime", 3600);
        // A powder row with changePowder 1 for this device makes start ask for a new pack first.
        screen.server.insert("powder", powder);
        screen.connect();
        screen.report("06 00 01 33 01 19 0B");

        screen.click(R.id.djm_s520_operation_ns_ib_start);
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals(screen.activity.getString(R.string.expire_tips), ((TextView) change.findViewById(R.id.tv_tips)).getText().toString());
        ((EditText) change.findViewById(R.id.et_change_powder)).setText("C0003");
        change.findViewById(R.id.btn_change_powder_verify).performClick();
        StandIns.settle();
        // The consumable with number C0003 is now recorded as used.
        assertEquals("1", screen.server.find("consumables", "number", "C0003").get("used").getAsString());
        // The server updates the inserted object itself, so the test's own reference now reads 0.
        assertEquals(0, powder.get("changePowder").getAsInt());
        // Renewal is checked only after the powder change has gone through.
        assertTrue(screen.renewPromptShown());
    }

    @Test
    public void repliesAreCheckedBeforeTheyShow() {
        DeviceChosenScreen<DjmS520MainActivity> screen = new DeviceChosenScreen<>(DjmS520MainActivity.class, "S520");
        screen.connect();
        // a frame whose CRC does not match is dropped
        String before = screen.toast();
        screen.device.send(new byte[]{0x55, (byte) 0xAA, 0x05, 0x00, 0x01, 0x31, 0x01, 0x1B, 0x00, 0x00});
        // Runs what is already queued, so any handling of the frame would happen before the
        // comparison.
        screen.idle(0);
        assertEquals(before, screen.toast());
        // the over-temperature report
        screen.report("05 00 01 31 01 1B");
        assertEquals(screen.activity.getString(R.string.temperature_error_hot), screen.toast());
        // this fixed frame shares the temperature prefix but is the temperature fault
        screen.report("09 00 01 33 01 08 01 00 00 00");
        assertEquals(screen.activity.getString(R.string.temperature_error), screen.toast());
    }
}
