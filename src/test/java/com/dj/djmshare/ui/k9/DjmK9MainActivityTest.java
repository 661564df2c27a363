/*
 * Checks the K9 screen through an AddressedScreenBench. The first test covers the startup queries,
 * a handle-not-connected reply that raises a toast, and one strength step. It then picks mode 3
 * from a popup, and start asks for renewal before the link drop shows the timeout dialog. The
 * second opens the frequency settings behind a password dialog. A wrong entry is refused, a right
 * one opens the popup, and the two entered frequencies are sent as frames.
 */
package com.dj.djmshare.ui.k9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.k9.activity.DjmK9MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DjmK9MainActivityTest {

    /**
     * Reads a TextView's current text from the bench's screen by id.
     */
    private String text(AddressedScreenBench<?> bench, int id) {
        return ((TextView) bench.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void queriesSetsStrengthAndModeWarnsOfTheHandleAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmK9MainActivity> bench = new AddressedScreenBench<>(DjmK9MainActivity.class, "K9");
        bench.run(2000);
        // After running 2000, all four query frames must have been sent.
        assertTrue(bench.sent("05000B330253", "05000B330255", "05000B330252", "05000B330256"));
        // A reply ending 00 raises the check-handle-connect toast.
        bench.reply("06000B330152 00");
        assertEquals(bench.screen.getString(R.string.djm_k9_fragment_check_handle_connect), ShadowToast.getTextOfLatestToast());
        bench.screen.findViewById(R.id.djm_k9_operation_iv_3m_strength_add).performClick();
        assertEquals("1", text(bench, R.id.djm_k9_operation_tv_handle_3m_value)); // shown in steps of 5
        bench.screen.findViewById(R.id.djm_k9_operation_tv_mode).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioGroup) popup.findViewById(R.id.djm_k9_operation_program_pop_ns_iv_mode_select_rg)).check(R.id.djm_k9_operation_mode_pop_rb_03);
        popup.findViewById(R.id.djm_k9_operation_program_pop_tv_confirm).performClick();
        assertEquals(bench.screen.getString(R.string.djm_k9_operation_mode_03), text(bench, R.id.djm_k9_operation_tv_mode));
        bench.screen.findViewById(R.id.ib_k9_fragment_function_switch).performClick();
        StandIns.settle();
        // Start with no paid time left brings up the renewal dialog once the server calls settle.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }

    @Test
    public void theFrequenciesAreSetBehindThePassword() {
        AddressedScreenBench<DjmK9MainActivity> bench = new AddressedScreenBench<>(DjmK9MainActivity.class, "K9");
        bench.screen.findViewById(R.id.djm_k9_operation_tv_more).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.djm_dialog_password_et)).setText("1234");
        password.findViewById(R.id.djm_dialog_password_btn_confirm).performClick();
        assertEquals(bench.screen.getString(R.string.djm_k9_enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.djm_dialog_password_et)).setText("123456#");
        password.findViewById(R.id.djm_dialog_password_btn_confirm).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.djm_operation_pop_frequency_set_et_3m)).setText("3000000");
        ((EditText) popup.findViewById(R.id.djm_operation_pop_frequency_set_et_10m)).setText("10000000");
        popup.findViewById(R.id.djm_operation_pop_frequency_tv_confirm).performClick();
        // Each decimal entry is sent as four big-endian bytes: 3000000 is 002DC6C0 and 10000000 is
        // 00989680, with the 3M frame first.
        assertTrue(bench.sent("09000B310212 002DC6C0", "09000B310213 00989680"));
    }
}
