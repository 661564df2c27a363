/*
 * Runs the DHL03-1 screen through CustomerChosenScreen, with its mode picked from a wheel popup.
 * Confirming a mode writes two frames. Before verification the switch is refused, and after
 * onVerified(1) it writes the start frame, the stall add writes a frame once the device confirms,
 * and a later device reply holds the countdown. The second test checks that tearing the activity
 * down still writes a stop frame.
 */
package com.dj.djmshare.ui.dhl03_1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.ui.CustomerChosenScreen;
import com.dj.djmshare.ui.dhl03_1.activity.DjmJinDongLiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JinDongLiScreenTest {

    @Test
    public void modeAndStrengthRunBehindTheRenewalCheck() throws Exception {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmJinDongLiMainActivity.class, "DHL03-1");
        assertTrue(screen.device.connected());
        screen.tabsSwitch();
        screen.click(R.id.lay_mode_select);
        // The mode picker is a PopupWindow, reached through the application shadow's latest popup.
        View picker = Shadows.shadowOf(screen.activity.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelPicker) picker.findViewById(R.id.djm_set_pop_scrollPickerView)).setSelectedItemPosition(2);
        picker.findViewById(R.id.djm_set_pop_tv_confirm).performClick();
        assertEquals(screen.activity.getString(R.string.mode_3), screen.text(R.id.tv_select_mode));
        // Confirming the mode writes two frames, compared in order.
        assertEquals(CustomerChosenScreen.frames(PacketUtil.buildPacket("06 00 61 32 02 04 03"), PacketUtil.buildPacket("06 00 61 32 02 05 00")), screen.writes());
        assertFalse(screen.refusedStart(R.id.djm_w1_phy_ib_switch).contains("55AA06006132020101"));

        PrefsHelper.putString("remaining_time", "60");
        DjmJinDongLiPhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_w1_phy_ib_switch);
        assertEquals("55AA06006132020101E0AF", screen.writes());
        screen.reply("55 AA 06 00 61 32 01 01 01 E0 5F");
        screen.click(R.id.djm_w1_phy_ib_stall_add);
        assertEquals("1", screen.text(R.id.djm_w1_phy_tv_stall));
        assertEquals(PacketUtil.buildPacket("06 00 61 32 02 02 01"), screen.writes());
        // The time is read after this reply, and sending message 1110 to the handler must leave it
        // unchanged; the following reply repeats the earlier confirmation.
        screen.reply("55 AA 06 00 61 32 01 01 00 20 9E");
        String left = screen.text(R.id.djm_w1_phy_tv_time);
        DjmJinDongLiPhyFragment.instance.handler.sendEmptyMessage(1110);
        ShadowLooper.idleMainLooper();
        assertEquals(left, screen.text(R.id.djm_w1_phy_tv_time));
        screen.reply("55 AA 06 00 61 32 01 01 01 E0 5F");

        screen.activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        // The session is ticked out on the fragment's handler before the link is dropped.
        screen.tickToTheEnd(DjmJinDongLiPhyFragment.instance.handler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** Leaving the screen while a session runs still stops the device before the link closes. */
    @Test
    public void closingTheScreenStopsTheRunningDevice() {
        CustomerChosenScreen screen = new CustomerChosenScreen(DjmJinDongLiMainActivity.class, "DHL03-1");
        PrefsHelper.putString("remaining_time", "60");
        DjmJinDongLiPhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        screen.click(R.id.djm_w1_phy_ib_switch);
        screen.reply("55 AA 06 00 61 32 01 01 01 E0 5F");
        // This call empties the pending writes so the check below sees only what teardown writes.
        screen.writes();
        // The lifecycle is stepped through pause, stop and destroy in order, and the stop frame
        // must be written along the way.
        screen.controller.pause().stop().destroy();
        assertTrue(screen.writes().contains("55AA06006132020100206E"));
    }
}
