/*
 * Tests the X03 therapy tab through DeviceChosenScreenWithPopups, using the K3Pro device code. The
 * first test connects, checks that the init, disinfect and flow commands reach the device, and
 * that a reply starts the water animation. It then reads the maintenance count, checks that start
 * is refused, and checks that losing the link offers a reconnect. The second test seeds a due
 * launchinfo row so maintenance can be started through its popup and confirm dialog, then expects
 * the server record and the device commands.
 */
package com.dj.djmshare.ui.x03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.x03.activity.DjmX03MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import protocol.TherapyCommand;

@RunWith(RobolectricTestRunner.class)
public class X03ScreenTest {

    @Test
    public void therapyTabConnectsSendsChoicesShowsRepliesAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmX03MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmX03MainActivity.class, "K3Pro").connect();
        assertTrue(s.got(TherapyCommand.CONNECT_INIT_1));
        s.click(R.id.djm_main_x03_work_disinfect_btn);
        assertTrue(s.got(TherapyCommand.DISINFECT));
        s.click(R.id.djm_main_x03_flow4_btn);
        assertTrue(s.got(TherapyCommand.FLOW_4));
        s.reply("06 00 0C 33 01 04 01");
        // After this reply the water image must hold an AnimationDrawable.
        assertTrue(((ImageView) s.view(R.id.djm_main_x03_work_water_iv)).getDrawable() instanceof AnimationDrawable);
        StandIns.settle();
        DeviceChosenScreenWithPopups.idle(0);
        // The maintenance text is read only after settle has finished the server calls and idle(0)
        // has run the posted work.
        assertTrue(s.text(R.id.djm_main_x03_work_tv_maintenance).contains("10"));
        s.startIsRefused(R.id.djm_main_x03_work_start_ib);
        s.dropShowsReconnect();
    }

    @Test
    public void maintenanceRunsOnTheDeviceOnceTheServerRecordsIt() {
        DeviceChosenScreenWithPopups<DjmX03MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmX03MainActivity.class, "K3Pro");
        JsonObject due = new JsonObject();
        due.addProperty("deviceid", "D04A00000001");
        due.addProperty("duration", 600);
        due.addProperty("count", "10");
        due.addProperty("clean", true);
        // The row is inserted before connect, with count as the text "10" and duration as the
        // number 600, so it is already on the server when the screen asks.
        s.server.insert("launchinfo", due);
        s.connect();
        StandIns.settle();
        DeviceChosenScreenWithPopups.idle(0);
        s.click(R.id.djm_main_x03_work_rl_maintenance_click);
        DeviceChosenScreenWithPopups.popup(R.id.djm_x03_operation_pop_maintenance_main_rl_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_btn_dialog_start_tip_confirm).performClick();
        StandIns.settle();
        // The one-second idle runs delayed work before the server call and device commands are
        // checked.
        DeviceChosenScreenWithPopups.idle(1000);
        // The saved launch info must have type "1"; the START and DISINFECT commands must also
        // have gone out.
        assertEquals("1", s.server.last("/record/saveDeviceLaunchInfo").json().get("type").getAsString());
        assertTrue(s.got(TherapyCommand.START));
        assertTrue(s.got(TherapyCommand.DISINFECT));
    }
}
