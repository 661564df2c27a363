/*
 * Checks the K4 screen through an AddressedScreenBench, matching frames sent to and received from
 * the device. The first test shows the device's reported power, sends one step up, and shows that
 * start asks for renewal. Losing the link then ends in a timeout dialog. The second picks a site
 * preset from a popup, raises the power, reopens the site list and shows that the raised value is
 * kept.
 */
package com.dj.djmshare.ui.jbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.jbs.activity.DjmJbsMainActivity;
import com.dj.djmshare.ui.jbs.fragment.DjmJbsPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DjmJbsMainActivityTest {

    @Test
    public void showsTheDevicePowerSendsTheNewOneAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmJbsMainActivity> bench = new AddressedScreenBench<>(DjmJbsMainActivity.class, "K4");
        // Opening the screen sends this frame before any reply is fed in.
        assertTrue(bench.sent("060006310201 00"));
        bench.reply("060006320225 0A");
        // The device-reported value 0A must appear as "150mJ".
        assertEquals("150mJ", ((TextView) bench.screen.findViewById(R.id.djm_jbs_operation_tv_strength_show)).getText().toString());
        // Strength editing is enabled through this checkbox first. The single add press then sends
        // 0B, one step above the reported 0A.
        bench.screen.findViewById(R.id.djm_jbs_operation_cb_strength_choose).performClick();
        bench.screen.findViewById(R.id.djm_jbs_operation_ib_strength_add).performClick();
        assertTrue(bench.sent("060006310225 0B"));
        bench.reply("060006320201 01"); // shock wave on
        bench.screen.findViewById(R.id.djm_jbs_operation_ib_start_stop).performClick();
        // Lets the server round trip finish before the latest dialog is checked.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        // drop() returns the dialog shown after the link is lost, which must be the timeout
        // dialog.
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }

    @Test
    public void reopeningTheSiteListKeepsThePowerTheUserSet() throws Exception {
        AddressedScreenBench<DjmJbsMainActivity> bench = new AddressedScreenBench<>(DjmJbsMainActivity.class, "K4");
        bench.screen.findViewById(R.id.djm_jbs_rb_site_choose).performClick();
        // sitePopup is private, so it is read by reflection; its item views live in the popup's
        // content view, not the activity's view tree.
        java.lang.reflect.Field popup = DjmJbsPhyFragment.class.getDeclaredField("sitePopup");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(DjmJbsPhyFragment.instance)).getContentView()
                .findViewById(R.id.djm_jbs_operation_cb_site_choose_item_02).performClick();
        assertTrue(bench.sent("060006310225 05")); // the cervical-shoulder preset: power 5
        bench.screen.findViewById(R.id.djm_jbs_operation_cb_strength_choose).performClick();
        bench.screen.findViewById(R.id.djm_jbs_operation_ib_strength_add).performClick();
        bench.screen.findViewById(R.id.djm_jbs_rb_site_choose).performClick(); // the list again, only to look
        bench.screen.findViewById(R.id.djm_jbs_operation_ib_strength_add).performClick();
        // Two add presses from the preset 5 give 7. Reopening the list between the presses did not
        // reset the power to 5, or the frame would carry 6.
        assertTrue(bench.sent("060006310225 07"));
    }
}
