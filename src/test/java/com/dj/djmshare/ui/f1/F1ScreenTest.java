/*
 * Drives the F1 treatment screen over a linked device, checking each frame it writes in order.
 * Start is refused until a remaining time is stored and the fragment's handler gets message
 * 393234. After that, start, a device reply and one energy press each produce the frames asserted
 * here. The back press then opens the exit dialog, and the run is ticked to its end so the
 * uploaded record can be read.
 */
package com.dj.djmshare.ui.f1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.util.CommandBuilder;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.CustomerChosenLinkedScreen;
import com.dj.djmshare.ui.f1.activity.DjmF1MainActivity;
import com.dj.djmshare.ui.f1.fragment.DjmF1PhyFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class F1ScreenTest {

    @Test
    public void modeAndEnergyRunBehindTheConnectionLimitAndRenewalChecks() throws Exception {
        CustomerChosenLinkedScreen screen = new CustomerChosenLinkedScreen(DjmF1MainActivity.class, "F1");
        screen.tabsSwitch();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The one-second idle lets the delayed startup frame go out before writes() is read, so it
        // is counted here rather than after the first click.
        assertEquals(Collections.singletonList("55AA0500043302181BF0"), screen.writes());
        screen.click(R.id.djm_f1_fragment_mode_01);
        // Even the refused start queries the connection limit with the stored device id and writes
        // one frame, both checked next.
        screen.refusedStart(R.id.djm_f1_operation_ib_start);
        assertEquals(PrefsHelper.getString2("device_id"), screen.server.last("/openapi/device/getConLimitNum").json().get("deviceid").getAsString());
        assertEquals(Collections.singletonList("55AA06000431021701CCED"), screen.writes());

        // Storing remaining_time and then posting 393234 to the fragment's handler is what lets
        // the next start click through; skip either and start stays refused as above.
        PrefsHelper.putString("remaining_time", "60");
        DjmF1PhyFragment.instance.handler.sendEmptyMessage(393234);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_f1_operation_ib_start);
        assertEquals(Collections.singletonList("55AA060004310202015CE3"), screen.writes());
        screen.reply("55 AA 06 00 04 31 01 02 01 5C 13");
        // Drains the frames sent in answer to the device's reply, so the energy assertion sees
        // only the energy frames.
        screen.writes();
        screen.click(R.id.djm_f1_operation_iv_energy_add);
        assertEquals("1", screen.text(R.id.djm_f1_operation_tv_energy_text));
        // One press of energy-add shows "1" and writes three frames in exactly this order.
        assertEquals(CustomerChosenLinkedScreen.frames(CommandBuilder.build("06 00 04 31 02 1F 02"), "55AA060004310222019CFA",
                CommandBuilder.build("07 00 04 31 02 25 00 14")), screen.writes());

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The fragment's handler is driven with message 1110 until the run ends, and the returned
        // record must carry temperature "[1]".
        JsonObject record = screen.tickToTheEnd(DjmF1PhyFragment.instance.handler, 1110);
        assertEquals("[1]", record.get("temperature").getAsString());
        screen.drop();
    }
}
