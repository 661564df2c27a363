/*
 * Tests the MS-01 screen on AddressedScreenBench. The first test checks the frames sent at
 * start-up, the cool/hot icon a device reply selects, and the pressure frame from the add button.
 * It then confirms that start asks for renewal and that dropping the link shows a TimeoutDialog.
 * The second test stores a previous order's record in the local table and posts the fragment's
 * 393234 message. It then destroys the activity after a short run and checks that the old record's
 * time is untouched.
 */
package com.dj.djmshare.ui.ms01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.dialog.RenewTipsDialog;
import app.util.PrefsHelper;
import app.util.RecordDbHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.AddressedScreenBench;
import com.dj.djmshare.ui.ms01.activity.DjmMs01MainActivity;
import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DjmMs01MainActivityTest {

    @Test
    public void showsCoolOrHotSendsThePressureAndAsksForRenewalOnStart() {
        AddressedScreenBench<DjmMs01MainActivity> bench = new AddressedScreenBench<>(DjmMs01MainActivity.class, "MS-01");
        bench.run(2000);
        // Both start-up frames must have been sent during the 2000 run.
        assertTrue(bench.sent("05000D310212", "05000D310209"));
        bench.reply("06000D310108 02");
        ImageView coolHot = bench.screen.findViewById(R.id.djm_ms01_operation_iv_cool_and_hot);
        // The icon is compared by the resource it was created from, because Robolectric keeps the
        // source resource id of a drawable.
        assertEquals(R.drawable.djm_ls02_hot, shadowOf(coolHot.getDrawable()).getCreatedFromResId());
        bench.screen.findViewById(R.id.djm_ms01_operation_tv_pressure_add).performClick();
        // One press moves the shown pressure from its start value to 1.
        assertEquals("1", ((TextView) bench.screen.findViewById(R.id.djm_ms01_operation_tv_pressure_bg)).getText().toString());
        // 21, plus the boost of 5 the first three seconds of an order get
        assertTrue(bench.sent("06000D310206 1A"));
        bench.screen.findViewById(R.id.djm_ms01_operation_iv_start).performClick();
        // Lets pending work finish so the dialog opened by start exists before it is inspected.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RenewTipsDialog);
        // drop returns the dialog that losing the device link raises.
        assertTrue(bench.drop() instanceof TimeoutDialog);
    }

    @Test
    public void leavingBeforeANewOrderStartsKeepsThePreviousOrdersRecord() {
        AddressedScreenBench<DjmMs01MainActivity> bench = new AddressedScreenBench<>(DjmMs01MainActivity.class, "MS-01");
        // the previous order's record, still waiting in the local table for its upload
        DjmOperationRecord previous = new DjmOperationRecord();
        previous.setCid("C1");
        previous.setTime("600");
        // The row must already be in the table and record_cid must point at C1 before the handler
        // message, so the screen sees an existing record for that order.
        new RecordDbHelper().insertRecord(previous);
        PrefsHelper.putString("record_cid", "C1");
        PrefsHelper.putString("remaining_time", "1800");
        DjmMs01PhyFragment.currentInstance.messageHandler.sendEmptyMessage(393234); // a new order verified
        bench.run(100);
        // The activity is torn down after only 100 of run, before the new order has really
        // started.
        bench.controller.pause().stop().destroy();
        DjmOperationRecord kept = null;
        // Reads back the same local table the record was inserted into.
        for (DjmOperationRecord row : new RecordDbHelper().queryRecords("jkxw_qgd_table_temporary_1")) {
            if ("C1".equals(row.getCid())) {
                kept = row;
            }
        }
        // If no C1 row survived, kept stays null and the test fails with a NullPointerException
        // instead of an assertion message.
        assertEquals("600", kept.getTime());
    }
}
