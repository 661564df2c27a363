/*
 * Drives the MR5-1B operation screen through CustomerChosenLinkedScreen from tab switch to exit.
 * The flow is: expect the init frames, confirm that start is refused, seed remaining_time and post
 * handler message 393234 to the fragment, then start, change level and exit. Each writes()
 * assertion expects only the frames from the step just before it. The device replies decide what
 * the screen shows. The final tickToTheEnd call checks that the level reached during the run is
 * the one saved at the end.
 */
package com.dj.djmshare.ui.mr5_1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.mr5_1b.activity.DjmMr51bMainActivity;
import com.dj.djmshare.ui.mr5_1b.fragment.DjmMr51bPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import loading.LoadingDialog;
import protocol.CommandType;

@RunWith(RobolectricTestRunner.class)
public class Mr51bScreenTest {

    @Test
    public void levelAndCountdownRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmMr51bMainActivity.class, "MR5-1B");
        screen.tabsSwitch();
        // Runs every main-looper task due within one second, so any delayed init writes have gone
        // out before the list is compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(CustomerChosenLinkedScreen.frames(CommandType.INIT_FIRST, CommandType.INIT_SECOND), screen.writes());
        // Nothing has been stored in remaining_time yet, so the switch must not start a run.
        screen.refusedStart(R.id.djm_mr51b_operation_ib_switch);

        // The preference has to be in place before the handler message is handled, which happens
        // only when the looper idles two lines down.
        PrefsHelper.putString("remaining_time", "60");
        DjmMr51bPhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_mr51b_operation_ib_switch);
        assertEquals(Collections.singletonList(CommandType.START), screen.writes());
        // The start frame opens a LoadingDialog that stays up until the device answers.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        screen.reply(CommandBuilder.build("06 00 15 31 01 02 01"));
        // The reply to the start frame is what closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.click(R.id.djm_mr51b_operation_ib_stall_add);
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 15 32 02 10 02")), screen.writes());
        // The stall view takes its value from this reply rather than from the button press, so it
        // shows 4 after the reply.
        screen.reply(CommandBuilder.build("06 00 15 32 01 10 04"));
        assertEquals("4", screen.text(R.id.djm_mr51b_operation_tv_stall));

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // Back only raises ExitTipDialog. tickToTheEnd then drives the handler 1110 times and
        // returns a JSON object whose level is still the 4 set above.
        assertEquals("4", screen.tickToTheEnd(DjmMr51bPhyFragment.instance.handler, 1110).get("level").getAsString());
        screen.drop();
    }
}
