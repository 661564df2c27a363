/*
 * Runs the MR-Q1A operation screen the same way as the other CustomerChosenLinkedScreen tests. It
 * checks the three init frames, the refused start, then a start after remaining_time is seeded and
 * handler message 393234 is posted. After that it checks a level step and a temperature report
 * that triggers a warning toast. At exit, the saved time must still be the seeded 60.
 */
package com.dj.djmshare.ui.mr_q1a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.mr_q1a.activity.DjmQxdtMainActivity;
import com.dj.djmshare.ui.mr_q1a.fragment.DjmQxdtPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QxdtScreenTest {

    @Test
    public void levelAndTemperatureRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmQxdtMainActivity.class, "MR-Q1A");
        screen.tabsSwitch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Frames are given here as full hex strings, including their header and trailing check
        // bytes.
        assertEquals(CustomerChosenLinkedScreen.frames("55AA05001133021817F4", "55AA0500113302091B34", "55AA0500113302061F74"), screen.writes());
        screen.refusedStart(R.id.djm_qxdt_operation_ib_switch);

        PrefsHelper.putString("remaining_time", "60");
        DjmQxdtPhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_qxdt_operation_ib_switch);
        assertEquals(Collections.singletonList("55AA060011310202019FEE"), screen.writes());
        screen.reply("55AA060011310102019F1E");
        // Unlike the MR5-1B screen, the stall view shows 1 right after the click, before any reply
        // comes back.
        screen.click(R.id.djm_qxdt_operation_ib_stall_add);
        assertEquals("1", screen.text(R.id.djm_qxdt_operation_tv_stall));
        assertEquals(Collections.singletonList(CommandBuilder.build("06 00 11 31 02 05 01")), screen.writes());
        // The last byte 2A is 42, and the screen shows it as 42℃. At that value the
        // high-temperature toast also appears.
        screen.reply(CommandBuilder.build("06 00 11 33 01 09 2A"));
        assertEquals("42℃", screen.text(R.id.djm_qxdt_operation_tv_temp));
        assertEquals(screen.activity.getString(R.string.high_temperature_tip), ShadowToast.getTextOfLatestToast());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The time saved when the run is cut short equals the 60 put into remaining_time earlier.
        assertEquals("60", screen.tickToTheEnd(DjmQxdtPhyFragment.instance.handler, 1110).get("time").getAsString());
        screen.drop();
    }
}
