/*
 * Exercises Birth_Eight_Activity: picking a date and an hour on wheel dialogs, the intent this
 * starts, and the eight characters and acupoint plan shown by a second instance opened with that
 * intent. The turn helper sets wheel items on the latest dialog and forces one measure, layout and
 * draw pass, so the wheels have a real size before OK is pressed. One test also checks that a
 * screen destroyed without finishing releases the DeviceStandIn.
 */
package com.dj.djmshare.ui.dzzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.dzzjy.view.widget.WheelView;

import androidx.recyclerview.widget.RecyclerView;

import app.acupoint.AcupointTables;
import app.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DzzjyBirthdayTest {

    /** Turns the dialog's wheels to the given items and lets them settle (draws them once). */
    private static Dialog turn(int[] wheels, int[] items) {
        // Always uses the most recently shown dialog, so each call must come right after the click
        // that opened the picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        View root = dialog.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the decor view a fixed size. A view that is never measured
        // or laid out keeps zero size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return dialog;
    }

    @Test
    public void aBirthDateAndHourGiveTheEightCharactersAndTheirPlan() {
        Birth_Eight_Activity entry = Robolectric.buildActivity(Birth_Eight_Activity.class).setup().get();
        // Pressing OK before any date is chosen must only show the tip toast and start no
        // activity.
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_ok).performClick();
        assertEquals(entry.getString(R.string.date_no_select_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // Wheel items are zero-based offsets. The year is counted from 1993, so 2024 is item 31.
        // Month item 7 is August and day item 14 is the 15th, which the intent later carries as
        // 2024-8-15.
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_date_select).performClick();
        // 2024-08-15: the 7th lunar month of 甲辰, a 申 month of the metal plan
        turn(new int[]{R.id.year, R.id.month, R.id.day}, new int[]{2024 - 1993, 7, 14})
                .findViewById(R.id.tv_djm_dzzjy_dialog_birthday_date_choice_ok).performClick();
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_time_select).performClick();
        // Time item 6 matches the time_cal value that the destroyed-screen test passes along with
        // 12:00.
        turn(new int[]{R.id.time}, new int[]{6}).findViewById(R.id.tv_djm_dzzjy_dialog_birthday_time_choice_ok).performClick();
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_ok).performClick();

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("2024-8-15", next.getStringExtra("date_cal"));
        // The started intent is fed to a second Birth_Eight_Activity, and the result texts are
        // read from that instance.
        Birth_Eight_Activity eight = Robolectric.buildActivity(Birth_Eight_Activity.class, next).setup().get();
        // Idling the main looper runs posted work, so the texts are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("甲辰 壬申 辛亥 甲午", ((TextView) eight.findViewById(R.id.djm_fragment_dzzjy_birthday_tv_bazi)).getText().toString());
        // the metal plan
        assertEquals(eight.getString(R.string.scbz), ((TextView) eight.findViewById(R.id.djm_dzjjy_phy_tv_project_select)).getText().toString());
        // For the metal plan, the first acupoint row must show the first entry of
        // AcupointTables.menstruationAcupoints5.
        assertEquals(eight.getString(AcupointTables.menstruationAcupoints5[0].getName()),
                ((TextView) eight.findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1)).getText().toString());
        // a project picked instead takes the same tables as on the work screen
        eight.findViewById(R.id.djm_dzjjy_phy_layout_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.djm_dzjjy_phy_project_select_rb_headache).performClick();
        assertEquals(eight.getString(AcupointTables.headacheAcupoints[0].getName()),
                ((TextView) eight.findViewById(R.id.djm_dzjjy_phy_acupoint_tv_name_a1)).getText().toString());
    }

    /** A birthday screen the system destroys in the background, without finishing, lets the device go. */
    @Test
    public void aScreenDestroyedWithoutFinishingLetsTheDeviceGo() throws Exception {
        // The intent carries the date and time extras directly, so no picker is used before the
        // device connects.
        StandIns.install();
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K6");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("date", "2024-08-15").putExtra("date_cal", "2024-8-15")
                .putExtra("time", "12:00").putExtra("time_cal", 6);
        ActivityController<Birth_Eight_Activity> eight = Robolectric.buildActivity(Birth_Eight_Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one advertisement is expected. The next idle and settle let the connection
        // finish.
        assertEquals(1, device.advertise());
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.settle();
        assertTrue(device.connected());

        // Destroying through pause, stop and destroy without finish() models the system reclaiming
        // the screen in the background.
        eight.pause().stop().destroy();
        // The disconnect is not immediate, so this polls up to 100 times at 20 ms, about 2
        // seconds.
        for (int i = 0; i < 100 && device.connected(); i++) {
            Thread.sleep(20);
        }
        assertFalse(device.connected());
    }

    /** The 31st of January 2023, then the month turned on to February: the days end at 28, so OK gives the 28th. */
    @Test
    public void turningToAShorterMonthEndsItsDaysThere() {
        Birth_Eight_Activity entry = Robolectric.buildActivity(Birth_Eight_Activity.class).setup().get();
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_date_select).performClick();
        // Year item 30 is 2023, month item 0 is January and day item 30 is the 31st.
        Dialog dialog = turn(new int[]{R.id.year, R.id.month, R.id.day}, new int[]{2023 - 1993, 0, 30});
        RecyclerView months = (RecyclerView) ((WheelView) dialog.findViewById(R.id.month)).getChildAt(0);
        // a finger pushes it up one month (past the touch slop), the wheel is drawn, the finger lifts
        int x = months.getWidth() / 2, y = months.getHeight() / 2;
        // The push is one row's height plus the touch slop. A shorter move would not count as a
        // drag, and one row moves the wheel on by a single month.
        int up = months.getChildAt(0).getHeight() + ViewConfiguration.get(entry).getScaledTouchSlop();
        months.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Event times of 0 and 5000 ms make the move slow, so the lift gives little fling speed to
        // carry the wheel past February.
        months.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_MOVE, x, y - up, 0));
        turn(new int[0], new int[0]);
        months.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, x, y - up, 0));
        // Idling runs what the lift posted, and the draw after it settles the wheel on February
        // before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        turn(new int[0], new int[0]);
        dialog.findViewById(R.id.tv_djm_dzzjy_dialog_birthday_date_choice_ok).performClick();
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_time_select).performClick();
        turn(new int[]{R.id.time}, new int[]{6}).findViewById(R.id.tv_djm_dzzjy_dialog_birthday_time_choice_ok).performClick();
        entry.findViewById(R.id.djm_fragment_dzzjy_birthday_ok).performClick();
        // 2023 is not a leap year, which is why February ends at 28 here.
        assertEquals("2023-2-28", shadowOf(entry).getNextStartedActivity().getStringExtra("date_cal"));
    }
}
