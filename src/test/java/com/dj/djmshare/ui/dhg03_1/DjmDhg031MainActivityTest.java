/*
 * Checks the first DHG03 model screen through AddressedScreenBench. After 1200 ms of startup three
 * query frames have gone out. The rotate button writes a frame, but its selected drawable appears
 * only after the device's reply. Start without renewal shows RenewTipsDialog, and dropping the
 * link returns a TimeoutDialog.
 */
package com.dj.djmshare.ui.dhg03_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.dhg03_1.activity.DjmDhg031MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DjmDhg031MainActivityTest {

    @Test
    public void firstModelQueriesRotatesAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmDhg031MainActivity> bench = new AddressedScreenBench<>(DjmDhg031MainActivity.class, "DHG03-1");
        // run(1200) advances time far enough for all three startup queries to be written.
        bench.run(1200);
        // sent takes several frames at once, and all of them must have been written.
        assertTrue(bench.sent("05 00 02 33 02 18", "05 00 02 33 02 09", "05 00 02 33 02 15"));
        TextView rotate = bench.screen.findViewById(R.id.djm_dhg031_operation_tv_rotate);
        rotate.performClick();
        assertTrue(bench.sent("06 00 02 32 02 02 01"));
        bench.reply("06 00 02 32 01 02 01");
        // The background is checked after the reply, since the click alone only writes the
        // request.
        assertEquals(R.drawable.djm_dhg031_operation_rotate_btn_sel, shadowOf(rotate.getBackground()).getCreatedFromResId());
        bench.screen.findViewById(R.id.djm_dhg031_operation_ib_start).performClick();
        // settle waits for the background renewal check so its dialog is the latest one.
        com.dj.djmshare.standin.StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }
}
