/*
 * Fragment that collects a date and a time from picker dialogs and, once both are chosen, opens
 * Birth_Eight_Activity with them as extras. initData looks up the views in rootView, then
 * initViews wires the click listeners and registers this fragment with both picker classes, so
 * initData must run first. The pickers call back into onDateSet and onTimeSet, which store a
 * display string and a second value for calculation; the OK button checks only the two display
 * strings. Between onStart and onStop the fragment is registered on the EventBus.
 */
package com.dj.djmshare.ui.dzzjy.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.dzzjy.Birth_Eight_Activity;

import de.greenrobot.event.EventBus;

import app.acupoint.dialog.DatePickerDialog;
import app.acupoint.dialog.TimePickerDialog;

import protocol.DataFrame;

public class DjmDzzjySetBirthdayFragment extends BaseDjmFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * An empty string means not chosen yet; the OK handler tests only selectedDate and
     * selectedTime, while selectedTimeCal keeps 0 until a time is set.
     */
    String selectedDate = "";
    String selectedTime = "";
    int selectedTimeCal;
    String selectedDateCal = "";

    private TextView dateView;
    private TextView timeView;
    private TextView dateSelectView;
    private TextView timeSelectView;
    private TextView okButton;
    private ImageButton backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_dzzjy_set_birthday;
    }

    @Override
    public void initData() {
        super.initData();
        dateSelectView = rootView.findViewById(R.id.djm_fragment_dzzjy_birthday_date_select);
        dateView = (TextView) rootView.findViewById(R.id.tv_djm_fragment_dzzjy_birthday_date);
        timeSelectView = rootView.findViewById(R.id.djm_fragment_dzzjy_birthday_time_select);
        timeView = (TextView) rootView.findViewById(R.id.tv_djm_fragment_dzzjy_birthday_time);
        okButton = rootView.findViewById(R.id.djm_fragment_dzzjy_birthday_ok);
        backButton = rootView.findViewById(R.id.djm_main_dzzjy_work_ib_back);
    }

    @Override
    public void initViews() {
        super.initViews();
        dateSelectView.setOnClickListener(this);
        timeSelectView.setOnClickListener(this);
        // 设置选择器的回调
        DatePickerDialog.setOnSetDateListener(this);
        // Listeners are set through static methods on the dialog classes, here in initViews,
        // before any click can open a picker.
        TimePickerDialog.setOnSetDateListener(this);

        //ok
        okButton.setOnClickListener(this);
        //back
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.djm_fragment_dzzjy_birthday_date_select:
                DatePickerDialog.showDatePicker(getActivity());
                break;
            case R.id.djm_fragment_dzzjy_birthday_time_select:
                TimePickerDialog.showTimePicker(getActivity());
                break;
            case R.id.djm_fragment_dzzjy_birthday_ok:
                // Both display strings must be non-empty, otherwise a toast asks for them and
                // nothing starts. The extras go under "date", "date_cal" and "time" as strings and
                // "time_cal" as an int.
                if (selectedDate.equals("") || selectedTime.equals("")) {
                    //提示还未设置日期时间
                    ToastUtils.showToast(getActivity(), getString(R.string.date_no_select_tip));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Birth_Eight_Activity.class);
                    intent.putExtra("date", selectedDate);
                    intent.putExtra("date_cal", selectedDateCal);
                    intent.putExtra("time", selectedTime);
                    intent.putExtra("time_cal", selectedTimeCal);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.djm_main_dzzjy_work_ib_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void lazyLoad() {
    }

    /**
     * EventBus delivers DataFrame events here on the main thread because of the onEventMainThread
     * name; the handler only logs.
     */
    public void onEventMainThread(DataFrame data) {
        LogUtil.info("eventbus-----------------");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the activity is finishing, a DataFrame with two empty strings is posted to other
        // subscribers; the post happens while this fragment is still registered, so its own
        // handler logs it too.
        if (getActivity().isFinishing()) {
            EventBus.getDefault().post(new DataFrame("", ""));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDateSet(String date, String dateCal) {
        selectedDate = date;
        selectedDateCal = dateCal;
        dateSelectView.setText(date);
    }

    @Override
    public void onTimeSet(String timeString, int time) {
        selectedTime = timeString;
        selectedTimeCal = time;
        timeSelectView.setText(timeString);
    }
}
