/*
 * Checks the K2-1 screen through an AddressedScreenBench. After a timed run, the query frame is
 * sent, and the device's gear reply is shown. Picking the third wheel entry from the mode popup
 * sends its frame and updates the mode label. Start asks for renewal, and losing the link shows
 * the timeout dialog.
 */
package com.dj.djmshare.ui.k2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.k2_1.activity.DjmK201MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DjmK201MainActivityTest {

    @Test
    public void showsTheGearSendsThePickedModeAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmK201MainActivity> bench = new AddressedScreenBench<>(DjmK201MainActivity.class, "K2-1");
        // The bench runs for 600 before checking, so that the startup query has time to be sent.
        bench.run(600);
        assertTrue(bench.sent("050061330207"));
        bench.reply("060061660102 07");
        TextView gear = bench.screen.findViewById(R.id.tv_k201_fragment_gear);
        // The reply's last byte 07 is shown as the gear "7".
        assertEquals("7", gear.getText().toString());
        bench.screen.findViewById(R.id.iv_k201_mode_select_bg).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelPicker) picker.findViewById(R.id.djm_set_pop_scrollPickerView)).setSelectedItemPosition(2);
        picker.findViewById(R.id.djm_set_pop_tv_confirm).performClick();
        assertTrue(bench.sent("060061320204 06"));
        assertEquals(bench.screen.getString(R.string.djm_k201_mode_03), ((TextView) bench.screen.findViewById(R.id.tv_k201_select_mode)).getText().toString());
        bench.screen.findViewById(R.id.ib_k201_fragment_function_switch).performClick();
        // Lets the pending server call finish, so the renewal dialog is the latest one when
        // checked.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        // drop() returns the dialog shown on link loss, which must be the timeout dialog.
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }
}
