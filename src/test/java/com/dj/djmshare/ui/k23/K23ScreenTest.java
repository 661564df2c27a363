/*
 * Walks the K23 work screen through a linked device. It checks startup frames, project and flow
 * picks, and a refused start. Verification is then passed by calling onVerified directly with the
 * three checks switched off, and the order time is set before a real start. Because the countdown
 * and the record upload run off the main looper, the test waits with Thread.sleep loops. It also
 * idles the looper until the server holds a finished record, then checks the water alarm animation
 * and tears the screen down.
 */
package com.dj.djmshare.ui.k23;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.command.CommandCodes;
import app.ble.ExitTipDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.k23.DjmK23MainActivity;
import com.dj.djmshare.ui.k23.fragment.DjmK23WorkFragment;
import com.dj.djmshare.ui.video.RealSleepSystemClock;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static device.command2.CommandCodes.FLOW_2;
import static device.command2.CommandCodes.PROJECT_NURSE;
import static device.command2.CommandCodes.QUERY_MCU_VERSION;
import static device.command2.CommandCodes.QUERY_SCREEN_VERSION;
import static device.command2.CommandCodes.QUERY_SOFTWARE_VERSION;
import static device.command2.CommandCodes.START_WORK;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class K23ScreenTest {

    @Test
    public void projectFlowAndVacuumRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmK23MainActivity.class, "K23");
        screen.tabsSwitch();
        // The frame built from code 10 is turned to hex and its spaces removed, so it can be
        // compared with what writes() returns.
        String vacuum = HexUtils.bytesToHex(CommandCodes.buildCommand(10)).replace(" ", "");
        assertEquals("55AA06000C310206025C40", vacuum);
        // (the handles' off frames, written while the screen sets up, may reach the link too)
        assertTrue(screen.writes().containsAll(CustomerChosenLinkedScreen.frames(vacuum, QUERY_SOFTWARE_VERSION, QUERY_MCU_VERSION, QUERY_SCREEN_VERSION)));
        screen.click(R.id.djm_main_k23_work_nurse_btn);
        screen.click(R.id.djm_main_k23_flow2_btn);
        assertEquals(CustomerChosenLinkedScreen.frames(PROJECT_NURSE, FLOW_2), screen.writes());
        screen.refusedStart(R.id.djm_main_k23_work_start_cb);
        CheckBox start = screen.activity.findViewById(R.id.djm_main_k23_work_start_cb);
        // A refused start leaves the checkbox unchecked.
        assertFalse(start.isChecked());

        // the renewal check passed and no employee, order or consumable check is asked for
        for (String check : new String[]{"employeevalidation", "ordervalidation", "consumablevalidation"}) {
            PrefsHelper.putString(check, "0");
        }
        // The work fragment is taken as the first fragment of the support manager. onVerified is
        // called on it directly, so no server verification round trip is needed.
        DjmK23WorkFragment work = (DjmK23WorkFragment) ((FragmentActivity) screen.activity).getSupportFragmentManager().getFragments().get(0);
        work.onVerified(screen.activity);
        ShadowLooper.idleMainLooper();
        // Right after verification the order time shows 00:15:00, before initOrderTime(3) replaces
        // it.
        assertEquals("00:15:00", screen.text(R.id.djm_main_k23_orderTime_tv));
        work.initOrderTime(3);
        screen.click(R.id.djm_main_k23_work_start_cb);
        assertTrue(start.isChecked());
        // Starting writes START_WORK and then resends the vacuum, flow and project frames, in this
        // order.
        assertEquals(CustomerChosenLinkedScreen.frames(START_WORK, vacuum, FLOW_2, PROJECT_NURSE), screen.writes());
        // Waits at most 100 × 20 ms = 2 s for the elapsed time to leave zero, so that the back
        // press ends a run that has really started.
        for (int i = 0; i < 100 && work.getElapsedTime() == 0; i++) {
            Thread.sleep(20);
        }
        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());

        JsonObject record = null;
        // Polls at most 100 × 50 ms = 5 s, idling the main looper each turn, until the server
        // holds a K23 record whose endtag is "1".
        for (int i = 0; i < 100 && (record == null || !"1".equals(record.has("endtag") ? record.get("endtag").getAsString() : "")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            record = screen.server.find("records", "devicecode", "K23");
        }
        // Drains the frames written while the run ended, before the alarm reply is fed.
        screen.writes();
        // Ending the run unchecks start, and the record stores level "2".
        assertFalse(start.isChecked());
        assertEquals("2", record.get("level").getAsString());
        assertEquals("1", record.get("endtag").getAsString());

        // the water bottle alarm shows its animation
        screen.reply("55 AA 06 00 0C 32 02 04 01 79 01");
        assertTrue(((ImageView) screen.activity.findViewById(R.id.djm_main_k23_work_water_iv)).getDrawable() instanceof AnimationDrawable);
        screen.drop();
        // leaving ends the order's countdown thread
        screen.activity.finish();
        screen.controller.pause().stop().destroy();
    }
}
