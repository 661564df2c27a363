/*
 * Tests the renewal pages against the StandIns server with device X07000001 of model X07. pay
 * presses confirm and returns the order number from the ACTION_VIEW intent that opens the pay
 * page. Cycling the activity back to resumed then makes it ask for the pay status of that order.
 * Whether a success dialog appears and the valid time is reloaded depends on whether the server
 * has marked the order paid. The other tests load the records list, its empty state and the price
 * standard.
 */
package com.dj.djmshare.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.setting.activity.DjmRenewActivity;
import com.dj.djmshare.ui.setting.activity.DjmRenewRecordActivity;
import com.dj.djmshare.ui.setting.activity.DjmRenewStandardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Renewal (buy and pay status), its records and its price standard, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // install returns the server that every test inspects for requests. The preferences are
        // written after it.
        server = StandIns.install();
        PrefsHelper.putString("device_id", "X07000001");
        PrefsHelper.putString("device_code", "X07");
    }

    /** Confirm opens the pay page of a new order; back from it, the pay status is asked and stays unpaid. */
    @Test
    public void renewalOpensThePayPageAndStaysUnpaid() {
        ActivityController<DjmRenewActivity> screen = Robolectric.buildActivity(DjmRenewActivity.class).setup();
        String order = pay(screen);
        // Pausing, stopping and resuming again is what returning from the pay page looks like to
        // the activity, and resume is what asks for the pay status.
        screen.pause().stop().restart().start().resume();
        StandIns.settle();
        assertEquals(order, server.last("/Facility/getPayStatus").param("orderNumber"));
        assertNull(ShadowDialog.getLatestDialog());
        // With the order still unpaid, the valid time is never requested.
        assertEquals(0, server.calls("/Facility/getDeviceValidtime").size());
    }

    /** An order the billing side reports paid shows the success dialog and reloads the valid time. */
    @Test
    public void aPaidOrderShowsRenewalSuccess() {
        ActivityController<DjmRenewActivity> screen = Robolectric.buildActivity(DjmRenewActivity.class).setup();
        // The order must be marked paid before the activity resumes and asks.
        server.markPaid(pay(screen));
        screen.pause().stop().restart().start().resume();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The valid-time request sends the device id in its deviceCode parameter.
        assertEquals("X07000001", server.last("/Facility/getDeviceValidtime").param("deviceCode"));
    }

    private String pay(ActivityController<DjmRenewActivity> screen) {
        screen.get().findViewById(R.id.djm_renew_rl_confirm_renewal).performClick();
        // The order is created on the server before the pay page opens, so the page is read only
        // after settling.
        StandIns.settle();
        Intent page = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The order number travels as the ordernumber query parameter of the page's URI.
        return page.getData().getQueryParameter("ordernumber");
    }

    /** The records list shows the device's renewals; a pay-by-count row tells used and remaining counts. */
    @Test
    public void recordsListTheDevicesRenewals() {
        DjmRenewRecordActivity screen = Robolectric.buildActivity(DjmRenewRecordActivity.class).setup().get();
        StandIns.settle();
        ListView list = screen.findViewById(R.id.djm_renew_record_lv_list);
        // The server holds two renewals for X07000001.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        String msg = ((TextView) row.findViewById(R.id.djm_renew_tv_renew_msg)).getText().toString();
        // The spaces around 10 keep it from matching inside a longer number. The message is passed
        // along so a failure shows the full text.
        assertTrue(msg, msg.contains(" 10 ") && msg.contains("7") && msg.contains("3"));
        assertEquals("$50", ((TextView) row.findViewById(R.id.djm_renew_tv_renew_amount)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.djm_renew_record_ll_no_data).getVisibility());
    }

    @Test
    public void noRecordsShowsTheEmptyState() {
        // A device id with no renewals, set before the activity loads its list.
        PrefsHelper.putString("device_id", "K90000003");
        DjmRenewRecordActivity screen = Robolectric.buildActivity(DjmRenewRecordActivity.class).setup().get();
        StandIns.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.djm_renew_record_ll_no_data).getVisibility());
    }

    /** The standard shows the model's price tiers; a model without prices shows "--". */
    @Test
    public void standardShowsTheModelsPrices() {
        DjmRenewStandardActivity screen = Robolectric.buildActivity(DjmRenewStandardActivity.class).setup().get();
        StandIns.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.djm_renew_standard_ll_show).getVisibility());
        String month = ((TextView) screen.findViewById(R.id.djm_renew_standard_tv_renew_month)).getText().toString();
        assertTrue(month, month.contains("199"));
        // The standard is looked up by model code, not by device id.
        assertEquals("X07", server.last("/Facility/getIOTCaseByDevIdVersion").param("code"));
    }
}
