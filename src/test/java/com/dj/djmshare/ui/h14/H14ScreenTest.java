/*
 * Runs the H14 screen through a linked device, checking frames in the order they are written. One
 * test gates start behind a stored remaining time plus handler message 0x60012, then checks that a
 * level report changes the level image. Another feeds a device error report and expects a toast
 * and a stop frame. The last closes the screen through its lifecycle and expects stop and shutdown
 * frames.
 */
package com.dj.djmshare.ui.h14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.h14.activity.DjmH14MainActivity;
import com.dj.djmshare.ui.h14.fragment.DjmH14PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import protocol2.ProtocolCommand;

@RunWith(RobolectricTestRunner.class)
public class H14ScreenTest {

    @Test
    public void programAndLevelRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmH14MainActivity.class, "H14");
        screen.tabsSwitch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the tab switch and a one-second idle, exactly these three startup frames are
        // written, in this order.
        assertEquals(CustomerChosenLinkedScreen.frames(ProtocolCommand.CMD_31_02_2A_00, ProtocolCommand.CMD_31_02_34_01, ProtocolCommand.CMD_33_02_18), screen.writes());
        screen.click(R.id.iv_h14_fragment_function_mode1);
        screen.refusedStart(R.id.ib_h14_fragment_function_switch);
        // The refused start still writes this single frame.
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 02 31 02 05 00")), screen.writes());

        PrefsHelper.putString("remaining_time", "60");
        // 0x60012, posted after remaining_time is stored, is the message that unlocks the switch;
        // without it the next click would be refused like the one above.
        DjmH14PhyFragment.instance.handler.sendEmptyMessage(0x60012);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.ib_h14_fragment_function_switch);
        assertEquals(Collections.singletonList(ProtocolCommand.CMD_31_02_02_01), screen.writes());
        screen.reply(ProtocolCommand.CMD_31_01_02_01);
        // The device first acknowledges the start, then reports level 5. The level view's
        // background must then be built from djm_xdy_5.
        screen.reply(CommandBuilder.build("06 00 02 32 02 1D 05"));
        View level = screen.activity.findViewById(R.id.iv_h14_fragment_function_zk);
        assertEquals(R.drawable.djm_xdy_5, Shadows.shadowOf(level.getBackground()).getCreatedFromResId());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The ended run's record has mode "1", which matches mode1 picked earlier in this test.
        assertEquals("1", screen.tickToTheEnd(DjmH14PhyFragment.instance.handler, 0x456).get("mode").getAsString());
        screen.drop();
    }

    /** An error code from the device is shown as E0<code> and stops the run. */
    @Test
    public void anErrorCodeStopsTheRun() {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmH14MainActivity.class, "H14");
        PrefsHelper.putString("remaining_time", "60");
        // Unlike the first test, no tab switch or idle comes first; the unlock and the mode2 pick
        // happen straight after the screen opens.
        DjmH14PhyFragment.instance.handler.sendEmptyMessage(0x60012);
        screen.click(R.id.iv_h14_fragment_function_mode2);
        screen.click(R.id.ib_h14_fragment_function_switch);
        screen.reply(ProtocolCommand.CMD_31_01_02_01);
        // Drains the start frame so that only the frame caused by the error report is left to
        // check.
        screen.writes();
        // The report's trailing 03 reappears as the toast "E03", and the screen answers with the
        // single stop frame CMD_31_02_02_00.
        screen.reply(CommandBuilder.build("06 00 02 32 02 19 03"));
        assertEquals("E03", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(ProtocolCommand.CMD_31_02_02_00), screen.writes());
    }

    /** Closing the screen while connected: STOP and SHUTDOWN reach the device before the link closes. */
    @Test
    public void closingTheScreenStopsTheDeviceBeforeTheLinkCloses() {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmH14MainActivity.class, "H14");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drains the startup frames, so that only what the lifecycle teardown writes is compared
        // below.
        screen.writes();
        // Pause, stop and destroy run in the activity's normal order. The two frames must come out
        // in this order: stop first, then CMD_31_02_34_00.
        screen.controller.pause().stop().destroy();
        assertEquals(CustomerChosenLinkedScreen.frames(ProtocolCommand.CMD_31_02_02_00, ProtocolCommand.CMD_31_02_34_00), screen.writes());
    }
}
