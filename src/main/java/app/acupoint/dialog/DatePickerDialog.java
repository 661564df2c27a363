/*
 * Shows a full-screen dialog with year, month and day wheels and, on OK, hands the chosen date to
 * a listener as two strings. All state lives in static fields, so the wheels, the current values
 * and the listener are shared by every call to showDatePicker. showDatePicker reads today's date
 * into those fields and builds the year and month wheels from them. It then builds the day wheel,
 * whose length depends on both. Turning the year or month wheel copies the wheel positions back
 * into the fields and rebuilds the day wheel, so the day range follows the chosen month.
 */
package app.acupoint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.view.widget.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.wheel.NumericWheelAdapter;

public class DatePickerDialog {

    /**
     * Snapshot of the current time taken by initCalendar; the fields below start from it and later
     * hold the wheel positions.
     */
    private static Calendar calendar;
    private static int year;
    /**
     * Zero-based as Calendar returns it, so January is 0.
     */
    private static int month;
    private static int day;
    private static int hour;
    private static int minute;
    private static WheelView monthWheel;
    private static WheelView dayWheel;
    private static WheelView yearWheel;
    private static TextView okButton;
    /**
     * Month numbers as one-based strings; initDayWheel looks up String.valueOf(month + 1) in their
     * list forms to pick 31 or 30 days, and a month in neither list is treated as February.
     */
    static String[] longMonths = new String[]{"1", "3", "5", "7", "8", "10", "12"};
    static String[] shortMonths = new String[]{"4", "6", "9", "11",};
    static String[] febMonths = new String[]{"2"};
    /**
     * Lower end of the year wheel; a year's wheel index is year - minYear, e.g. 2024 sits at index
     * 31.
     */
    private static int minYear=1993;
    /**
     * Replaced by the current year in initCalendar, so the year wheel ends at this year.
     */
    private static int maxYear=2020;

    static List<String> longMonthList = Arrays.asList(longMonths);
    static List<String> shortMonthList = Arrays.asList(shortMonths);
    static List<String> febMonthList = Arrays.asList(febMonths);

    /**
     * Number of days the day wheel currently offers; both counters get the same value on each
     * rebuild.
     */
    static int dayCount = 0;
    static int lastDayCount = 0;
    /**
     * One-based day the day wheel points at after its last rebuild.
     */
    static int selectedDay = 0;

    /**
     * Must run before the wheel initialisers, which read year, month, day and maxYear.
     */
    private static void initCalendar() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        maxYear = year;
    }

    private static void initDayWheel() {
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(9);
        // Calendar months are zero-based, while the lookup lists are one-based.
        int ccurrentMonth = month+1;
        if (longMonthList.contains(String.valueOf(ccurrentMonth))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            dayCount = 31;
            lastDayCount = 31;
        } else if (shortMonthList.contains(String.valueOf(ccurrentMonth))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            dayCount = 30;
            lastDayCount = 30;
        } else {
            // Gregorian leap rule: 2024 gives 29 days, 2023 gives 28, and 2000 gives 29 because it
            // divides by 400.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                dayCount = 29;
                lastDayCount = 29;
            } else {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                dayCount = 28;
                lastDayCount = 28;
            }
        }
        // A day past the end of the month, e.g. the 31st when turning to April, becomes its last day.
        dayWheel.setCurrentItem(Math.min(day, dayCount) - 1);
        // Reads the clamped index back, so selectedDay is one-based and never past the month's
        // end.
        selectedDay = dayWheel.getCurrentItem()+1;
        dayWheel.textSize=50;
    }

    /**
     * 初始化月份Wheel，1-12月，初始化到当前月
     */
    private static void initMonthWheel() {
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        // The zero-based month equals the wheel index because the wheel starts at 1.
        monthWheel.setCurrentItem(month);
        monthWheel.setVisibleItems(9);
        monthWheel.textSize=50;
    }

    /**
     * 初始化年份Wheel，minYear->year, 初始化到year
     */
    private static void initYearWheel() {
        yearWheel.textSize=50;
        // The range is minYear to maxYear inclusive, so initCalendar must already have set
        // maxYear.
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        yearWheel.setCurrentItem(year - minYear);
        yearWheel.setVisibleItems(9);
        yearWheel.setCyclic(true);
        yearWheel.setBackgroundResource(R.drawable.bg_item);
    }

    static OnDateSetListener listener;

    public interface OnDateSetListener {
        void onDateSet(String date, String formate);
    }


    /**
     * Each call builds a new dialog and rebinds the static wheel fields to its views.
     */
    public static void showDatePicker(Activity context) {
        final Dialog dialog = new Dialog(context, R.style.transparentDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.djm_dialog_dzzjy_date_select, null);
        yearWheel = (WheelView) mView.findViewById(R.id.year);
        monthWheel = (WheelView) mView.findViewById(R.id.month);
        dayWheel = (WheelView) mView.findViewById(R.id.day);
        okButton = (TextView) mView.findViewById(R.id.tv_djm_dzzjy_dialog_birthday_date_choice_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel indexes become values again: the year adds minYear, and month and day add
                // one. With no zero padding, 5 March 2024 comes out as 2024年3月5日 and 2024-3-5. The
                // listener is called without a null check, so setOnSetDateListener has to run
                // before OK is tapped.
                listener.onDateSet((yearWheel.getCurrentItem() + DatePickerDialog.minYear) + "年" + (monthWheel.getCurrentItem() + 1) + "月" + (dayWheel.getCurrentItem() + 1) + "日",
                        (yearWheel.getCurrentItem() + DatePickerDialog.minYear) + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1));
                dialog.dismiss();
            }
        });
        // Order matters: the calendar fields feed the year and month wheels, and the day wheel
        // needs both year and month.
        initCalendar();
        initYearWheel();
        initMonthWheel();
        initDayWheel();
        // Turning the month or the year reads the day range again, so only days that exist can be
        // picked, e.g. 28 in February 2023.
        WheelView.OnItemSelectedListener monthOrYearTurned = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = yearWheel.getCurrentItem() + minYear;
                month = monthWheel.getCurrentItem();
                // The old day is kept and clamped by initDayWheel, e.g. 29 February 2024 becomes
                // 28 February when the year moves to 2023.
                day = dayWheel.getCurrentItem() + 1;
                initDayWheel();
            }
        };
        yearWheel.setOnItemSelectedListener(monthOrYearTurned);
        monthWheel.setOnItemSelectedListener(monthOrYearTurned);
        Window window = dialog.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }else {
            // 设置状态栏透明，从4.4开始支持
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Panel type, the full-screen flag and a match-parent layout make the dialog cover the
        // whole screen.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(mView);
        window.setAttributes(window.getAttributes());

        dialog.show();

    }

    /**
     * One static listener serves every picker, and a later call replaces the earlier one.
     */
    public static void setOnSetDateListener(OnDateSetListener listeners) {
        listener = listeners;
    }
}
