/*
 * Exercises the records tab by uploading therapy records with RecordUploader and hosting
 * DjmRecordFragment in a plain FragmentActivity. Each openRecordsTab call builds a fresh activity,
 * so its list loads what was saved beforehand. The tests cover newest-first paging of ten rows
 * with pull-to-load and pull-to-refresh, and a name search. They also check the chart a row flips
 * to, one distinct adapter class for each device code, the empty state, and the toast shown when
 * the request fails. saveRecord, openRecordsTab, pull and layOut must be called in that order
 * inside a test, since each settles the work of the step before.
 */
package com.dj.djmshare.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.upload.RecordUploader;
import app.util.DateFormatUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.test.widget.DjmXListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the chart test counts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DjmRecordFragmentTest {

    /**
     * One day in milliseconds, 86,400,000. It is long so that first + i * DAY stays in long
     * arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Set by openRecordsTab and used afterwards to look up views, so it always refers to the most
     * recently opened tab.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        StandIns.install();
        // device_id A1B2C3 is the id the list is loaded for. A record saved under any other id
        // does not appear.
        PrefsHelper.putString("device_code", "K9");
        PrefsHelper.putString("device_id", "A1B2C3");
        PrefsHelper.putString("client_id", "7");
    }

    /** What a therapy run uploads when it ends. */
    private void saveRecord(String deviceId, String name, long date, String points) {
        DjmOperationRecord record = new DjmOperationRecord();
        record.setCustomerID("7");
        record.setClientname(name);
        record.setDeviceid(deviceId);
        // The device code comes from preferences, so a test that changes device_code before saving
        // ties the record to that model.
        record.setDevicecode(PrefsHelper.getString2("device_code"));
        record.setDate(String.valueOf(date));
        record.setTime("600");
        record.setPowerRecord(points);
        RecordUploader.uploadNewRecord(RuntimeEnvironment.getApplication(), record);
        // Waits for the upload to finish so the record is on the server before a tab is opened.
        StandIns.settle();
    }

    private DjmXListView openRecordsTab() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist by the time the list is
        // looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DjmRecordFragment()).commitNow();
        StandIns.settle();
        return activity.findViewById(R.id.djm_record_lv_list);
    }

    private static String dateOf(DjmXListView list, int position) {
        // Inflates a fresh row without a convertView, so the text reflects only that position's
        // data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.djm_record_tv_date)).getText().toString();
    }

    /**
     * Scrolls to a row, then feeds a down, move and up gesture at x 10 from y 300 to 300 + dy. A
     * negative dy drags upward at the bottom to load the next page; a positive dy drags down at
     * the top to refresh. For example, pull(list, 9, -200) ends the move at y 100.
     */
    private static void pull(DjmXListView list, int position, float dy) {
        list.setSelection(position);
        // The selection takes effect only after the main looper runs, and the gesture must hit the
        // list in its new position.
        shadowOf(Looper.getMainLooper()).idle();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        StandIns.settle();
    }

    private static void layOut(View view) {
        // A row from getView has no parent to size it. Fixing the width at 600 and leaving the
        // height unspecified lets it take its wrapped height, so the chart gets a non-zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 600, view.getMeasuredHeight());
    }

    @Test
    public void listsTheDeviceSessionsNewestFirstPagesOnPullAndSearches() {
        long first = 1700000000000L;
        for (int i = 0; i < 12; i++) {
            // Twelve records one day apart, where only i = 3 is named Li Lei. The extra record
            // under OTHER is dated later but must not show.
            saveRecord("A1B2C3", i == 3 ? "Li Lei" : "Wang Fang", first + i * DAY, "");
        }
        saveRecord("OTHER", "Wang Fang", first + 20 * DAY, "");
        DjmXListView list = openRecordsTab();
        ListAdapter adapter = list.getAdapter();
        assertEquals(10, adapter.getCount());
        // Only the first page of 10 loads, and it starts with the newest record, i = 11.
        assertEquals(DateFormatUtils.formatDate(first + 11 * DAY), dateOf(list, 0));

        pull(list, 9, -200);
        // Loading more appends the last two, so the oldest record ends up at position 11.
        assertEquals(12, adapter.getCount());
        assertEquals(DateFormatUtils.formatDate(first), dateOf(list, 11));

        pull(list, 0, 200);
        // Refreshing drops back to a single page of 10.
        assertEquals(10, adapter.getCount());

        ((EditText) activity.findViewById(R.id.djm_record_edit_search)).setText("Li");
        StandIns.settle();
        // Only the i = 3 record matches Li, so the search leaves one row dated three days after
        // the first.
        assertEquals(1, adapter.getCount());
        assertEquals(DateFormatUtils.formatDate(first + 3 * DAY), dateOf(list, 0));
    }

    @Test
    public void aRowFlipsToTheChartDrawnFromItsPoints() {
        // The device code is set before saving and opening, so both the record and the list use
        // the K1 row layout with its chart.
        PrefsHelper.putString("device_code", "K1");
        saveRecord("A1B2C3", "Wang Fang", 1700000000000L, "[{\"x\":0,\"y\":10},{\"x\":300,\"y\":40},{\"x\":600,\"y\":20}]");
        DjmXListView list = openRecordsTab();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.djm_record_iv_text_show_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.djm_record_rl_image_show).getVisibility());
        // Without layout the chart has zero width and height, and Bitmap.createBitmap rejects a
        // zero size.
        layOut(row);
        View chart = row.findViewById(R.id.djm_record_linechartviewitem_smy_strength);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int line = 0;
        // Counts pixels drawn exactly in the line colour. More than 100 such pixels means the
        // points were drawn as a line.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                line += bitmap.getPixel(x, y) == activity.getColor(R.color.DJM_C_FF4DB3B3) ? 1 : 0;
            }
        }
        assertTrue(line > 100);
    }

    @Test
    public void everyAdapterIsReachedByADeviceCodeAndItsRowsInflate() {
        String[] codes = {"K1", "K2", "K3", "K4", "K6", "K8", "K9", "K11", "K13", "T1", "K16", "Z1", "M2", "K21",
                "S520", "K23", "K16-U", "DHA02-1", "DKM1", "D1", "K66", "W2", "W5", "K2-1", "DME5-3-003-A", "K1-Pro",
                "DHL01-2", "DHL01-3", "DHL03-1", "DWF08-1", "HME1-1", "MR-Q1A", "K3+", "X01", "X02", "X03", "X04",
                "X04old", "X05", "X06", "X07", "X08", "X11", "D2", "D4", "T09", "MR5-1B", "H14", "F1", "MS-01", "A1",
                "A2", "DHG03-1", "Y1", "Y2", "Y3", "Y4", "Y5"};
        Set<Class<?>> adapters = new HashSet<>();
        for (String code : codes) {
            PrefsHelper.putString("device_code", code);
            // Each code also gets its own device_id, so a fresh tab lists only the single record
            // just saved for that code.
            PrefsHelper.putString("device_id", code);
            saveRecord(code, "Wang Fang", 1700000000000L, "");
            DjmXListView list = openRecordsTab();
            // The code is passed as the message, so a failure names the model.
            assertEquals(code, 1, list.getAdapter().getCount());
            adapters.add(list.getAdapter().getClass());
        }
        // 58 codes giving 58 distinct classes means no two codes share an adapter.
        assertEquals(58, adapters.size());
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyStateAndAFailedOneItsMessage() {
        openRecordsTab();
        // Nothing has been saved, so the load comes back empty and the no-data layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.djm_record_list_ll_no_data).getVisibility());

        // Points the shared HTTP client at an address the test does not serve, so the next load
        // fails and the tab reports the error as a toast.
        OkHttpUtils.initClient(StandIns.client("http://127.0.0.1:1"));
        openRecordsTab();
        assertEquals(activity.getString(R.string.Get_operation_record_exception), ShadowToast.getTextOfLatestToast());
    }
}
