/*
 * Exercises the X01 screen through CustomerChosenLinkedScreen: each test taps a control and
 * compares the frames written or the text shown. The first walks a whole session: refused start,
 * time granted through handler message 393234, start, device reply, a strength step, then a back
 * press and the saved record. The second checks that mode 5 sends its start and stop frames to
 * module 22 and begins its run only on a module-22 reply. The third checks that onDismiss alone
 * reloads the order, so the countdown shows the stored time.
 */
package com.dj.djmshare.ui.x01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.x01.activity.DjmX01MainActivity;
import com.dj.djmshare.ui.x01.fragment.DjmX01PhyFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class X01ScreenTest {

    @Test
    public void modeStrengthAndCountdownRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmX01MainActivity.class, "X01");
        screen.tabsSwitch();
        assertEquals(Collections.singletonList(CommandBuilder.build("05 00 04 33 02 18")), screen.writes());
        screen.click(R.id.djm_x01_fragment_mode_01);
        screen.refusedStart(R.id.djm_x01_operation_ib_start);
        // Only one frame is collected across the mode tap and the refused start, so the refused
        // start must write nothing.
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 04 31 02 17 01")), screen.writes());

        PrefsHelper.putString("remaining_time", "60");
        DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        // 60 seconds of remaining_time is shown as 00:01:00.
        assertEquals("00:01:00", screen.text(R.id.djm_x01_operation_tv_remaining));
        screen.click(R.id.djm_x01_operation_ib_start);
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 04 31 02 02 01")), screen.writes());
        // Tapping start does not run the session by itself; this reply from module 04 confirms it,
        // and the strength step below depends on that.
        screen.reply("55 AA 06 00 04 31 01 02 01 5C 13");
        screen.click(R.id.djm_x01_operation_iv_energy_add);
        // One add from 0 shows 1, and the strength frame is written at once.
        assertEquals("1", screen.text(R.id.djm_x01_operation_tv_energy_text));
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 04 31 02 1F 01")), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The record comes back only after the exit dialog is shown and the handler has ticked
        // with message 1110 to the end.
        JsonObject record = screen.tickToTheEnd(DjmX01PhyFragment.sInstance.handler, 1110);
        // temperature holds the strength set in the session as a list, "[1]"; time holds the
        // granted 60 seconds.
        assertEquals("[1]", record.get("temperature").getAsString());
        assertEquals("60", record.get("time").getAsString());
        screen.drop();
    }

    /** Mode 5 runs on the second module (22): its start and stop frames go there, and only its reply starts the run. */
    @Test
    public void modeFiveStartsOnModule22() {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmX01MainActivity.class, "X01");
        PrefsHelper.putString("remaining_time", "60");
        DjmX01PhyFragment.sInstance.handler.sendEmptyMessage(393234);
        screen.click(R.id.djm_x01_fragment_mode_05);
        // writes() is called only to clear the frame from the mode tap, so the next assert sees
        // the start frame alone.
        screen.writes();
        screen.click(R.id.djm_x01_operation_ib_start);
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 22 31 02 02 01")), screen.writes());
        // A reply from module 04 does not start mode 5, so the strength add that follows is
        // ignored and the text stays 0.
        screen.reply("55 AA 06 00 04 31 01 02 01 5C 13");
        screen.click(R.id.djm_x01_operation_iv_energy_add);
        assertEquals("0", screen.text(R.id.djm_x01_operation_tv_energy_text));
        // This module-22 reply starts the run, so the next start press stops it.
        screen.reply("55 AA 06 00 22 31 01 02 01 9B 1A");
        screen.click(R.id.djm_x01_operation_ib_start);
        // The stop press must write exactly these two module-22 frames, in this order; frames()
        // builds the expected list.
        assertEquals(CustomerChosenLinkedScreen.frames(CommandBuilder.build("06 00 22 31 02 02 00"), CommandBuilder.build("06 00 22 31 02 1F 00")), screen.writes());
    }

    /** A passed phone verification reloads the order; there is no popup to close. */
    @Test
    public void aPassedVerificationReloadsTheOrder() {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmX01MainActivity.class, "X01");
        PrefsHelper.putString("remaining_time", "60");
        ((DjmX01MainActivity) screen.activity).onDismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("00:01:00", screen.text(R.id.djm_x01_operation_tv_remaining));
    }
}
