/*
 * Robolectric tests of the D1 screen through CustomerChosenScreen. The first test covers a start
 * refused before renewal, then verification sending quantum mode. Start and the device's reply
 * follow, then a flow step. Backing out sends the stop frames, and the test runs the timer out and
 * drops the link. The second test marks maintenance due in the server's launch record, confirms it
 * through the popup and dialog, and checks that it is saved, cleared on the server, and run as
 * cleanse and start.
 */
package com.dj.djmshare.ui.d1new.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.d1new.activity.DjmD1newMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import protocol.Command;

@RunWith(RobolectricTestRunner.class)
public class D1ScreenTest {

    @Test
    public void quantumRunsBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmD1newMainActivity.class, "D1");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        assertFalse(screen.refusedStart(R.id.djm_main_d1_work_start_ib).contains(Command.CMD_START));

        PrefsHelper.putString("remaining_time", "60");
        DjmD1PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        // frames() joins several frames into one expected string, because verification writes the
        // mode and its apply together.
        assertEquals(CustomerChosenScreen.frames(Command.CMD_MODE_QUANTUM, Command.CMD_MODE_APPLY), screen.writes());
        screen.click(R.id.djm_main_d1_work_start_ib);
        assertEquals(Command.CMD_START, screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 0C 31 01 02 01"));
        // The device's run reply makes the screen resend the mode, then send one more frame and
        // level 1.
        assertEquals(CustomerChosenScreen.frames(Command.CMD_MODE_QUANTUM, PacketUtil.buildPacket("06 00 0C 31 02 06 02"), Command.CMD_LEVEL_1), screen.writes());
        screen.click(R.id.djm_d1_operation_iv_flow_add);
        // The flow step updates the shown value and writes level 2.
        assertEquals("2", screen.text(R.id.djm_d1_operation_tv_flow_current_value));
        assertEquals(Command.CMD_LEVEL_2, screen.writes());

        screen.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(ExitTipDialog.instance.isShowing());
        // Backing out writes both stop frames before the run ends.
        assertEquals(CustomerChosenScreen.frames(Command.CMD_STOP, Command.CMD_STOP_OUTPUT), screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 0C 31 01 02 01"));
        screen.tickToTheEnd(DjmD1PhyFragment.instance.uiHandler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** Maintenance the server reports due: confirmed, it is saved and runs cleanse then quantum. */
    @Test
    public void dueMaintenanceIsConfirmedSavedAndRun() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmD1newMainActivity.class, "D1");
        StandIns.settle();
        JsonObject launch = screen.server.find("launchinfo", "deviceid", PrefsHelper.getString2("device_id"));
        // The server's own launch record is edited and then fetched again, so the screen sees
        // maintenance as due.
        launch.addProperty("clean", true);
        DjmD1PhyFragment.instance.fetchDeviceLaunchInfo();
        StandIns.settle();
        screen.click(R.id.djm_main_x03_work_rl_maintenance_click);
        Shadows.shadowOf(screen.activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_btn_dialog_start_tip_confirm).performClick();
        StandIns.settle();
        // The save is posted with type "1".
        assertEquals("1", screen.server.last("/record/saveDeviceLaunchInfo").json().get("type").getAsString());
        // The save clears the flag on the server's record.
        assertFalse(launch.get("clean").getAsBoolean());
        String sent = screen.writes();
        // The writes from before and after message 1110 are joined, so the check needs both
        // commands somewhere in them, in any order.
        DjmD1PhyFragment.instance.uiHandler.sendEmptyMessage(1110);
        sent += screen.writes();
        assertTrue(sent, sent.contains(Command.CMD_START) && sent.contains(Command.CMD_MODE_CLEANSE));
    }
}
