/*
 * Drives the therapy screen against StandInServer and DeviceStandIn to check what must pass before
 * a run starts. setUp stores a device code, builds the screen, lets the device advertise so the
 * screen connects, and settles pending server calls. Each test then either clicks start, which
 * goes through the valid-time check first, or calls the current phy fragment's onVerified
 * directly, with the employee, order and consumable flags taken from prefs. The server records
 * every request, so a test can assert both what the screen showed and what it asked for.
 */
package com.dj.djmshare.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.dialog.RenewTipsDialog;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.setting.activity.DjmRenewActivity;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmshare.ui.smy.fragment.DjmSmyPhyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What stands before a therapy run: the rental (valid-time) check, then the employee, order and consumable checks. */
@RunWith(RobolectricTestRunner.class)
public class TherapyGateTest {
    private StandInServer server;
    private DjmSmyMainActivity screen;

    @Before
    public void setUp() {
        // The server and device are installed, and the device code stored, before the activity is
        // built, so the screen finds all three when it is created.
        server = StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K1");
        screen = Robolectric.buildActivity(DjmSmyMainActivity.class).setup().get();
        // Advertising only after setup() means the screen's scan is already running. Idling the
        // looper and settling then let the connection and any startup requests finish before a
        // test acts.
        device.advertise();
        ShadowLooper.idleMainLooper();
        StandIns.settle();
    }

    /** The stand-in's valid time has run out: a start only brings the renew prompt, whose button opens renewal. */
    @Test
    public void anExpiredRentalStopsTheStartAndOffersRenewal() {
        screen.findViewById(R.id.djm_smy_operation_ib_start).performClick();
        StandIns.settle();
        // The valid-time request carries this identifier, not the stored device code "K1".
        assertEquals("D04A00000001", server.last("/Facility/getDeviceValidtime").param("deviceCode"));
        RenewTipsDialog dialog = (RenewTipsDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.permission_has_expired_please_renew_after_use),
                ((TextView) dialog.findViewById(R.id.djm_dialog_renew_tips_tv_content)).getText().toString());
        // No verification query was made, so the refused rental stops the start before the later
        // checks run.
        assertNull(server.last("/record/queryVerifyByDeviceCode"));
        dialog.findViewById(R.id.djm_btn_dialog_renew_tips_renewal).performClick();
        assertEquals(DjmRenewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Behind the rental check: an unknown employee is refused with the server's message, a known one passes, an order number is a purchase check and is refused. */
    @Test
    public void theServerChecksTheEmployeeAndRefusesUnpaidOrders() {
        // With "1" turning a check on and "0" off, the first two calls exercise the employee check
        // alone.
        PrefsHelper.putString("employeevalidation", "1");
        PrefsHelper.putString("ordervalidation", "0");
        PrefsHelper.putString("consumablevalidation", "0");
        PrefsHelper.putString("opid", "99999");
        DjmSmyPhyFragment.current.onVerified(screen);
        StandIns.settle();
        // The toast shows the server's refusal text as it is.
        assertEquals("Employee 99999 is unknown", ShadowToast.getTextOfLatestToast());

        PrefsHelper.putString("opid", "10001");
        DjmSmyPhyFragment.current.onVerified(screen);
        StandIns.settle();
        assertEquals(screen.getString(R.string.response_code_tips_success), ShadowToast.getTextOfLatestToast());

        // The known employee is still stored, so turning the order check on means only the order
        // check can refuse.
        PrefsHelper.putString("ordervalidation", "1");
        DjmSmyPhyFragment.current.onVerified(screen);
        StandIns.settle();
        assertEquals("Order or consumable not paid", ShadowToast.getTextOfLatestToast());
        // The order check posts JSON, and this assertion reads the verification field that request
        // sent.
        assertEquals("1234", server.last("/Facility/newPhoneVerification").json().get("verification").getAsString());
    }
}
