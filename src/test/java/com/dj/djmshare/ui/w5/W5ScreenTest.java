/*
 * Drives the W5 therapy screen through a linked, customer-chosen session and checks each frame the
 * screen writes after a tap or a device reply. Start is refused at first. It is allowed once
 * remaining_time is stored and the fragment's handler receives message 393234. After that come the
 * mode, temperature and level frames, and a back press ends the session, whose record keeps mode
 * 2.
 */
package com.dj.djmshare.ui.w5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.protocol.w5.W5Commands;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.w5.activity.DjmW5MainActivity;
import com.dj.djmshare.ui.w5.fragment.DjmW5PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class W5ScreenTest {

    @Test
    public void modeTemperatureAndPowerRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmW5MainActivity.class, "W5");
        screen.tabsSwitch();
        // The one-second idle lets delayed work run, so the query frame is already in writes()
        // when it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(W5Commands.CMD_QUERY_07), screen.writes());
        screen.click(R.id.iv_w5_fragment_function_mode2);
        assertEquals(Collections.singletonList(W5Commands.CMD_MODE2_04_03), screen.writes());
        // Nothing may be written here; the next assert expects only the start frame, so a frame
        // sent by this refused start would fail it.
        screen.refusedStart(R.id.ib_w5_fragment_function_switch);

        PrefsHelper.putString("remaining_time", "60");
        // Storing remaining_time alone does not unlock start; this handler message makes the
        // fragment act on it, and idleMainLooper runs that message before the next tap.
        DjmW5PhyFragment.instance.uiHandler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.ib_w5_fragment_function_switch);
        assertEquals(Collections.singletonList(W5Commands.CMD_MODE2_ON), screen.writes());
        screen.reply(W5Commands.CMD_START_32);
        screen.click(R.id.djm_w5_phy_ib_tem_add);
        assertEquals("1", screen.text(R.id.tv_w5_fragment_tem));
        assertEquals(Collections.singletonList(W5Commands.CMD_MODE2_05_01), screen.writes());
        // a level above 50 from the device is capped, and the cap is sent back
        screen.reply(CommandBuilder.build("06 00 61 66 01 02 3C"));
        // The expected reply is an exact frame, so any change to the cap or to the frame layout
        // fails here.
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 61 32 02 02 32")), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // tickToTheEnd drives the fragment's handler with message 1110 and returns the saved
        // record; its mode must be "2", the mode picked above.
        assertEquals("2", screen.tickToTheEnd(DjmW5PhyFragment.instance.uiHandler, 1110).get("mode").getAsString());
        screen.drop();
    }
}
