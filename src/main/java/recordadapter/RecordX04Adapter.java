/*
 * Lists X04 records and shows each one's pressure and program curves in a full-screen popup.
 * getView fills the name, date and time texts and parses the record's JSON into a
 * ModeAndPressureRecord for the program and pressure labels. It also sets the row's line icon to
 * open the popup with that parsed data. showPopup keeps at most one popup in the shared
 * popupWindow field, which its own close handlers set back to null. Rows reuse a static ViewHolder
 * kept in the view tag.
 */
package recordadapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.ModeAndPressureRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_s520_pressure;
import com.dj.djmshare.ui.widget.LineChartViewItem_s520_program;
import com.google.gson.Gson;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;
import app.util.LogUtil;

/**
 * x04机型适配器
 */
public class RecordX04Adapter extends BaseAdapter {
    /**
     * Used to inflate rows and the popup layout and to read strings and colours.
     */
    private Context context;
    /**
     * Held by reference as given, and indexed directly by list position.
     */
    private List<QueryRecordData> records;

    /**
     * The popup currently on screen, or null. showPopup and both of its close handlers reset it to
     * null after dismissing it.
     */
    private PopupWindow popupWindow = null;
    /**
     * The following popup view fields are set fresh on each showPopup call and refer to the most
     * recently inflated popup.
     */
    private ConstraintLayout popupLayout;
    private LineChartViewItem_s520_pressure pressureChart;
    private LineChartViewItem_s520_program programChart;
    private ImageView closeButton;

    public RecordX04Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 弹出折线图
     *
     * @param pressureRecord 压力曲线
     * @param modeRecord     档位曲线
     */
    private void showPopup(List<Points> pressureRecord, List<Points> modeRecord) {
        // Any failure while building or showing the popup is printed and swallowed, so a tap that
        // fails simply shows nothing.
        try {
            View loginAndRegisterView = LayoutInflater.from(context).inflate(R.layout.djm_record_line_pop_show, null);
            // A popup that is still showing is dismissed before a new one is built, so only one is
            // on screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(loginAndRegisterView);
            // The popup's background is set from the DJM_C_90000000 colour resource.
            ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(cd);

            popupLayout = loginAndRegisterView.findViewById(R.id.djm_record_line_pop_cl);
            pressureChart = loginAndRegisterView.findViewById(R.id.djm_record_line_pop_pressure_line);
            programChart = loginAndRegisterView.findViewById(R.id.djm_record_line_pop_program_line);
            closeButton = loginAndRegisterView.findViewById(R.id.djm_record_line_pop_iv_close);

            // Tapping the popup's root layout or the close icon dismisses it and clears the field.
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // The two lists are passed to the charts as received from the parsed record.
            pressureChart.setData(pressureRecord);
            programChart.setData(modeRecord);

            // The popup fills the screen and is shown anchored at bottom centre with no offset.
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(loginAndRegisterView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // One row per record.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only for a new row. Recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x04, null);
            holder.showLineIcon = (ImageView) convertView.findViewById(R.id.djm_record_iv_show_line);
            holder.customerName = (TextView) convertView.findViewById(R.id.djm_record_tv_customer_name);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.program = (TextView) convertView.findViewById(R.id.djm_record_tv_program);
            holder.pressure = (TextView) convertView.findViewById(R.id.djm_record_tv_pressure);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            //用户昵称
            String clientname = records.get(position).getClientname();
            // A client name of "0" is shown as an empty name.
            if ("0".equals(clientname)) {
                clientname = "";
            }
            holder.customerName.setText(clientname);

            //日期
            String date = records.get(position).getDate();
            // An empty date becomes 0 for parseLong. Non-numeric text throws to the outer catch,
            // which skips the program, pressure and icon binding for this row.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            //时间
            String time = records.get(position).getTime();
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            // The time label resource is followed by the formatted duration.
            time = this.context.getString(R.string.djm_smy_record_Time_mao_hao) + DateFormatUtils.formatDurationHms(Long.parseLong(time));
            holder.time.setText(time);

            ModeAndPressureRecord modeAndPressureRecord = null;
            //压力折线图
            try {
                // A null or empty record string makes Gson return null. That case is replaced with
                // an empty ModeAndPressureRecord, so the getters below have an object to read.
                modeAndPressureRecord =
                        new Gson()
                                .fromJson(records.get(position).getRecord(),
                                        new TypeToken<ModeAndPressureRecord>() {
                                        }.getType());
                if (modeAndPressureRecord == null) {
                    modeAndPressureRecord = new ModeAndPressureRecord();
                }
                String programStr = "";
                // Without a mode the text is just the label, and with one it is label plus mode.
                programStr += this.context.getString(R.string.djm_smy_record_program_mao_hao);
                if (!TextUtils.isEmpty(modeAndPressureRecord.getMode())) {
                    programStr = this.context.getString(R.string.djm_smy_record_program_mao_hao) + modeAndPressureRecord.getMode();
                }
                holder.program.setText(programStr);

                //压力数值
                String pressureStr = this.context.getString(R.string.djm_smy_record_pressure_mao_hao) + "0";
                if (!TextUtils.isEmpty(modeAndPressureRecord.getPressure())) {
                    pressureStr = this.context.getString(R.string.djm_smy_record_pressure_mao_hao) + modeAndPressureRecord.getPressure();
                }
                holder.pressure.setText(pressureStr);

                // A copy that the click listener can capture, since modeAndPressureRecord is
                // reassigned above.
                ModeAndPressureRecord finalModeAndPressureRecord = modeAndPressureRecord;
                // Set on every successful bind, so the icon always opens the charts of the record
                // now in this row.
                holder.showLineIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup(finalModeAndPressureRecord.getPressureRecord(), finalModeAndPressureRecord.getModeRecord());
                    }
                });
            } catch (com.google.gson.JsonSyntaxException e) {
                LogUtil.infoDetail("TAG", "操作记录record字段解析异常");
                holder.program.setText(this.context.getString(R.string.djm_smy_record_program_mao_hao));
                holder.pressure.setText(this.context.getString(R.string.djm_smy_record_pressure_mao_hao) + "0");
                // Malformed JSON shows the default labels and removes the click listener, so a
                // recycled row cannot open the previous record's charts.
                holder.showLineIcon.setOnClickListener(null);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter. It holds the row views reused across binds.
     */
    private static class ViewHolder {
        private ImageView showLineIcon;
        private TextView customerName;
        private TextView date;
        private TextView program;
        private TextView pressure;
        private TextView time;
    }
}
