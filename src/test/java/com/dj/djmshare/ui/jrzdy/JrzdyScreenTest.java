/*
 * Runs the HME1-1 screen on a linked device. Start is refused and writes nothing until
 * remaining_time is stored and handler message 393234 arrives. After that, start writes one frame,
 * and the device's acknowledgement switches the button to its stop image. The back press opens the
 * exit dialog, and the run is ticked to its end to read the uploaded record.
 */
package com.dj.djmshare.ui.jrzdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.jrzdy.activity.DjmJrzdyMainActivity;
import com.dj.djmshare.ui.jrzdy.fragment.DjmJrzdyPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JrzdyScreenTest {

    @Test
    public void runStartsOnTheDevicesAnswerBehindTheRenewalCheck() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmJrzdyMainActivity.class, "HME1-1");
        screen.tabsSwitch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("55AA050010330218EBF5"), screen.writes());
        screen.refusedStart(R.id.djm_cbxdy_operation_ib_start);
        // Unlike the screens that query a limit, the refused start here writes no frame at all.
        assertEquals(Collections.emptyList(), screen.writes());

        PrefsHelper.putString("remaining_time", "60");
        DjmJrzdyPhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_cbxdy_operation_ib_start);
        assertEquals(Collections.singletonList("55AA060010310202015FD3"), screen.writes());
        // The start button changes to stop_x4 only on this device reply, not on the click itself.
        screen.reply("55 AA 06 00 10 31 01 02 01 5F 23");
        assertEquals(R.drawable.stop_x4, Shadows.shadowOf(screen.activity.findViewById(R.id.djm_cbxdy_operation_ib_start).getBackground()).getCreatedFromResId());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The record's time is "60", the same value stored as remaining_time before the unlock.
        assertEquals("60", screen.tickToTheEnd(DjmJrzdyPhyFragment.instance.handler, 1110).get("time").getAsString());
        screen.drop();
    }
}
