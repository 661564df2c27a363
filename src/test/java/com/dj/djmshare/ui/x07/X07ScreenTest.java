/*
 * Tests the X07 therapy tab through DeviceChosenScreenWithPopups. The first test connects, checks
 * that the init, nurse-mode and flow commands reach the device, and checks that one reply raises
 * the handle toast and another stores the version. It then checks that start is refused and that
 * losing the link offers a reconnect. The second test sets handle frequencies: a reply fills the
 * popup, a password dialog guards it, and confirming sends one frame per frequency.
 */
package com.dj.djmshare.ui.x07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.x07.activity.DjmX07MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsHelper;
import protocol.TherapyCommands;

@RunWith(RobolectricTestRunner.class)
public class X07ScreenTest {

    @Test
    public void therapyTabConnectsSendsChoicesShowsRepliesAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmX07MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmX07MainActivity.class, "X07").connect();
        assertTrue(s.got(TherapyCommands.initCommand1));
        s.click(R.id.djm_x07_operation_tv_mode_nurse);
        assertTrue(s.got(TherapyCommands.modeNurseCommand));
        s.click(R.id.djm_main_x03_flow2_btn);
        assertTrue(s.got(TherapyCommands.flow2Command));
        s.reply("06 00 0B 33 01 52 00");
        // After this reply the latest toast must be the check-handle-connect string.
        assertEquals(s.activity.getString(R.string.djm_k9_fragment_check_handle_connect), ShadowToast.getTextOfLatestToast());
        s.reply("06 00 0B 33 01 53 0F");
        // The version from this reply is stored under software_version_x07_k9, not
        // software_version.
        assertEquals("1.5", PrefsHelper.getString2("software_version_x07_k9"));
        s.startIsRefused(R.id.djm_main_x03_work_start_ib);
        s.dropShowsReconnect();
    }

    @Test
    public void handleFrequenciesAreSetBehindThePassword() {
        DeviceChosenScreenWithPopups<DjmX07MainActivity> s = new DeviceChosenScreenWithPopups<>(DjmX07MainActivity.class, "X07").connect();
        // This reply supplies the two frequencies the popup shows later; 002DC6C0 is 3000000, the
        // value read back from the 3m field.
        s.reply("0D 00 0B 33 01 55 002DC6C0 00989680");
        s.click(R.id.djm_x07_operation_tv_more);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.djm_ls01_et_fre_ps)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_btn_dialog_exit_tip_connect).performClick();
        assertEquals(s.activity.getString(R.string.djm_k9_enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.djm_ls01_et_fre_ps)).setText("123456#");
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_btn_dialog_exit_tip_connect).performClick();
        assertEquals("3000000", ((EditText) DeviceChosenScreenWithPopups.popup(R.id.djm_operation_pop_frequency_set_et_3m)).getText().toString());
        ((EditText) DeviceChosenScreenWithPopups.popup(R.id.djm_operation_pop_frequency_set_et_10m)).setText("11000000");
        DeviceChosenScreenWithPopups.popup(R.id.djm_operation_pop_frequency_tv_confirm).performClick();
        assertTrue(s.got("09 00 0B 31 02 12 002DC6C0"));
        assertTrue(s.got("09 00 0B 31 02 13 00A7D8C0"));
    }
}
