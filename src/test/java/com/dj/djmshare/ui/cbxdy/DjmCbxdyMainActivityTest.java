/*
 * Robolectric tests of the K8 CBXDY screen, run on an AddressedScreenBench that records writes and
 * takes device replies. The first test selects handle 2 and stores both handle counts from a
 * reply. It then sees the clean dialog, finds start held behind the renewal dialog, and verifies a
 * time. From there it runs, turns the strength dial and drops the link. The second test checks
 * that tearing the activity down writes a stop. The third clears a handle's count from the reset
 * screen, and the shown count changes only once the device acknowledges.
 */
package com.dj.djmshare.ui.cbxdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import app.dialog.CleanDialog;
import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.Dial;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.cbxdy.activity.DjmCbxdyMainActivity;
import com.dj.djmshare.ui.cbxdy.fragment.DjmCbxdyPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import com.dj.djmshare.ui.cbxdy.activity.DjmCbxdyResetCountActivity;

import org.robolectric.Robolectric;


@RunWith(RobolectricTestRunner.class)
public class DjmCbxdyMainActivityTest {

    @Test
    public void switchesHandleKeepsTheCountsOffersTheResetAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmCbxdyMainActivity> bench = new AddressedScreenBench<>(DjmCbxdyMainActivity.class, "K8");
        bench.run(600);
        // After startup the screen has asked the device for both frames.
        assertTrue(bench.sent("05000F330218", "05000F330216"));
        bench.screen.findViewById(R.id.djm_cbxdy_operation_cb_handle_bg_02).performClick();
        assertTrue(bench.sent("06000F310207 01"));
        // The checkbox stays checked after the write, since the screen does not revert it.
        assertTrue(((CheckBox) bench.screen.findViewById(R.id.djm_cbxdy_operation_cb_handle_bg_02)).isChecked());
        bench.reply("09000F330116 9C40 0064".replace(" ", "")); // A 40000 uses, B 100
        assertEquals("40000", PrefsHelper.getString2("k8_cbxdy_handle_a_count"));
        assertEquals("100", PrefsHelper.getString2("k8_cbxdy_handle_b_count"));
        // The count reply is what brings up the clean dialog. It is dismissed so the start tap
        // reaches the screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CleanDialog);
        ShadowDialog.getLatestDialog().dismiss();
        bench.screen.findViewById(R.id.djm_cbxdy_operation_ib_start).performClick();
        StandIns.settle();
        // With no time stored, start opens the renewal dialog instead of running.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        // the renewal verified, as the screen's onDismiss hands it on: with no time left the first
        // timer tick (in real time) would stop the run
        PrefsHelper.putString("remaining_time", "1800");
        DjmCbxdyPhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        bench.reply("06000F31010201"); // runs; the strength dial (10 to 80 over 360 degrees) turned 157 degrees sends 40
        // 10 + 70 × 157 / 360 is about 40.5, which the dial sends as 40.
        Dial.turn(bench.screen.findViewById(R.id.djm_cbxdy_operation_StrengthControlView), 157);
        assertTrue(bench.sent("06000F310206 28"));
        // drop() returns the dialog the lost link brought up.
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }

    @Test
    public void leavingTheScreenStillStopsTheDevice() throws Exception {
        AddressedScreenBench<DjmCbxdyMainActivity> bench = new AddressedScreenBench<>(DjmCbxdyMainActivity.class, "K8");
        bench.run(600);
        assertTrue(bench.sent("05000F330218", "05000F330216"));
        // Only writes after this index count, so frames from startup cannot satisfy the check.
        int before = bench.device.writes().size();
        // The whole teardown runs, so the stop must go out from one of pause, stop or destroy.
        bench.controller.pause().stop().destroy();
        assertTrue(bench.device.sent(before, AddressedScreenBench.frame("06000F31020200")));
    }

    @Test
    public void theResetScreenClearsTheCheckedHandleOnTheDevice() {
        AddressedScreenBench<DjmCbxdyMainActivity> bench = new AddressedScreenBench<>(DjmCbxdyMainActivity.class, "K8");
        // The count reply is fed first so the reset screen opens with counts to show.
        bench.reply("09000F330116 01F4 0064".replace(" ", ""));
        DjmCbxdyResetCountActivity reset = Robolectric.setupActivity(DjmCbxdyResetCountActivity.class);
        TextView countA = reset.findViewById(R.id.djm_cbxdy_operation_tv_handle_count_01);
        reset.findViewById(R.id.djm_cbxdy_cb_set_clean_01).performClick();
        reset.findViewById(R.id.djm_cbxdy_tv_reset).performClick();
        // Reset only asks; the dialog's reset button sends the clear frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_cbxdy_clean_dialog_tips_reset).performClick();
        assertTrue(bench.sent("07000F310213 0A01"));
        // The displayed count is unchanged until the device echoes the clear.
        assertEquals("500", countA.getText().toString());
        bench.reply("07000F310113 0A01");
        assertEquals("0", countA.getText().toString());
    }
}
