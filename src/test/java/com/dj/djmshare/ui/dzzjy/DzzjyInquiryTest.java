/*
 * Tests two list screens of the dzzjy feature. The area list holds 100 entries sorted by pinyin, a
 * side bar jumps to a letter, and a pinyin search filters the list. The acupoint inquiry switches
 * tables with a radio button and filters by search. Clicking a row and confirming in its dialog
 * finishes the screen with the picked AcupointPhoto as the result. name reads entries through the
 * adapter, so after filtering it sees the filtered order.
 */
package com.dj.djmshare.ui.dzzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAreaActivity;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAcupointInquiryActivity;
import com.dj.djmshare.ui.dzzjy.widget.DjmDzjjySideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.offsets.SortModel;
import app.acupoint.AcupointPhoto;
import app.acupoint.AcupointTables;

@RunWith(RobolectricTestRunner.class)
public class DzzjyInquiryTest {

    /**
     * The adapter item at position must be a SortModel, or the cast fails.
     */
    private static String name(ListView list, int position) {
        return ((SortModel) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void areasAreSortedByPinyinIndexedByLetterAndSearched() {
        Activity area = Robolectric.buildActivity(DjmDzjjyAreaActivity.class).setup().get();
        ListView list = area.findViewById(R.id.djm_dzjjy_area_lv_side);
        // The first and last names show the list sorted by pinyin across all 100 entries.
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("安庆", name(list, 0));
        assertEquals("遵义", name(list, 99));
        DjmDzjjySideBar bar = area.findViewById(R.id.djm_dzjjy_area_sidebar);
        // A 190 px bar split over 19 letters gives each letter 10 px, so a touch at y = 185 falls
        // in the band from 180 to 190.
        bar.layout(0, 0, 30, 190);
        // the last of the 19 letters, Z
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 185, 0));
        // The touch moves the selection to an entry filed under that letter.
        assertEquals("Z", ((SortModel) list.getItemAtPosition(list.getSelectedItemPosition())).getSortLetters());
        ((EditText) area.findViewById(R.id.djm_dzjjy_area_clear_et)).setText("bei");
        // The pinyin search narrows 100 entries to one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京", name(list, 0));
    }

    @Test
    public void thePickedAcupointGoesBackToTheTherapyScreen() {
        DjmDzjjyAcupointInquiryActivity inquiry = Robolectric.buildActivity(DjmDzjjyAcupointInquiryActivity.class).setup().get();
        ListView list = inquiry.findViewById(R.id.djm_dzjjy_acupoint_inquiry_lv_side);
        // With no filter the list holds the whole allAcupointOptions table, and the right button
        // switches it to extraAcupointOptions.
        assertEquals(AcupointTables.allAcupointOptions.size(), list.getAdapter().getCount());
        inquiry.findViewById(R.id.djm_dzjjy_acupoint_inquiry_rb_right).performClick();
        assertEquals(AcupointTables.extraAcupointOptions.size(), list.getAdapter().getCount());
        // the search puts Zulinqi first, ahead of what the full table lists first
        ((EditText) inquiry.findViewById(R.id.djm_dzjjy_acupoint_inquiry_clear_et)).setText("Zu");
        // getView builds row 0 of the filtered list, and clicking its layout opens the confirm
        // dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_tv_zwlz_dialog_dzzj_start_cure).performClick();
        assertTrue(inquiry.isFinishing());
        // The result extra codedContent carries an AcupointPhoto, whose name must match filtered
        // row 0.
        AcupointPhoto picked = (AcupointPhoto) shadowOf(inquiry).getResultIntent().getSerializableExtra("codedContent");
        assertEquals(name(list, 0), inquiry.getString(picked.getAcupoint_name()));
    }
}
