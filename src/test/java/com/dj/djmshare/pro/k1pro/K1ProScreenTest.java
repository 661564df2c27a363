/*
 * Walks DjmK1ProMainActivity through one session with CustomerChosenLinkedScreen: tabs, startup
 * frames, a refused start, a device report shown as progress, the motor prompt, mode and start
 * frames, the exit dialog, the run to its end and the link drop. Each writes() call returns only
 * the frames written since the previous call, sorted, so every frame assertion covers exactly the
 * steps since the last one.
 */
package com.dj.djmshare.pro.k1pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmshare.pro.k1pro.fragment.DjmK1ProPhyFragment;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class K1ProScreenTest {

    @Test
    public void motorPromptModeAndCountdownRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmK1ProMainActivity.class, "K1-Pro");
        screen.tabsSwitch();
        // One second of looper time lets the startup timers write. The two expected frames are
        // compared in sorted order.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(CustomerChosenLinkedScreen.frames("55AA0500043302181BF0", "55495EE4CB94F7F5996D"), screen.writes());
        screen.refusedStart(R.id.djm_operation_k1pro_iv_start);
        screen.reply(CommandBuilder.build("06 00 04 31 01 33 1E"));
        // The progress label shows the value carried in the reported frame.
        assertEquals("70%", screen.text(R.id.djm_operation_k1pro_tv_em_progress_value));

        // a new order finds the motor away from its start: confirming the prompt moves it back
        PrefsHelper.putString("remaining_time", "60");
        DjmK1ProPhyFragment.currentInstance.uiHandler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.djm_k1pro_dialog_confirm).performClick();
        // Only one frame was written since the previous writes() call, across the refused start,
        // the reply and the confirm.
        assertEquals(Collections.singletonList("55AA060004310235046F35"), screen.writes());

        screen.click(R.id.djm_operation_k1pro_cb_mode_01);
        screen.click(R.id.djm_operation_k1pro_iv_start);
        // Selecting the mode and starting write these two frames together.
        assertEquals(CustomerChosenLinkedScreen.frames("55AA06000431021701CCED", "55AA060004310202015CE3"), screen.writes());
        screen.reply("55 AA 06 00 04 31 01 02 01 5C 13");
        // The device's answer to start hides the strength cover.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.djm_operation_k1pro_rl_strength_cover).getVisibility());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // tickToTheEnd sends message 1110 to the fragment's uiHandler and returns the saved
        // record, whose temperature field is checked.
        assertEquals("1", screen.tickToTheEnd(DjmK1ProPhyFragment.currentInstance.uiHandler, 1110).get("temperature").getAsString());
        // drop() also asserts that the lost-connection dialog is showing.
        screen.drop();
    }
}
