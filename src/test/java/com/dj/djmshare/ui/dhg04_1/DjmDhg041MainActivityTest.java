/*
 * Checks the DHG04 screen opened under the code DHG04-2 through AddressedScreenBench. Startup
 * sends three queries, and one device report fills the fire time, cabin and catalyst readouts. A
 * fire-time add is checked by the frame it writes, and the test ends with the renewal dialog on
 * Start and a timeout dialog on drop.
 */
package com.dj.djmshare.ui.dhg04_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.dhg04_1.activity.DjmDhg041MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DjmDhg041MainActivityTest {

    /**
     * Reads a view's text from the bench's activity, and the cast fails if the id is not a
     * TextView.
     */
    private String text(AddressedScreenBench<?> bench, int id) {
        return ((TextView) bench.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void secondModelShowsTheDeviceSettingsSendsChangesAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmDhg041MainActivity> bench = new AddressedScreenBench<>(DjmDhg041MainActivity.class, "DHG04-2");
        bench.run(1200);
        // sent also accepts compact hex without spaces, as written here.
        assertTrue(bench.sent("050004330215", "050004330209", "050004330218"));
        // fire 7, cabin 50.5 (integer and tenths bytes), catalyst 39
        bench.reply("09 00 04 33 01 09 07 32 05 27");
        assertEquals("7", text(bench, R.id.djm_dhg041_operation_tv_fire_time02));
        assertEquals("50.5", text(bench, R.id.djm_dhg041_operation_tv_cabin_tem02));
        // The third reported value is shown with a trailing zero, as "390".
        assertEquals("390", text(bench, R.id.djm_dhg041_operation_tv_san_yuan_tem02));
        bench.screen.findViewById(R.id.djm_dhg041_operation_ib_fire_add02).performClick();
        // The add click is checked by the exact settings frame it writes.
        assertTrue(bench.sent("09 00 04 32 02 0A 08 32 05 27"));
        bench.screen.findViewById(R.id.djm_dhg041_operation_ib_start).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        // drop returns the dialog that the lost link raised.
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }
}
