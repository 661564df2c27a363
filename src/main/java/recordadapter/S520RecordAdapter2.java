/*
 * Binds QueryRecordData entries into rows that show customer name, date, duration, program mode
 * and pressure. Mode and pressure come from the record's JSON field, which Gson parses into a
 * ModeAndPressureRecord. Tapping a row's line icon opens a full-screen PopupWindow with pressure
 * and program charts drawn from that parsed record. The popup and its views are held in adapter
 * fields, so only one popup exists at a time. showPopup dismisses any popup that is showing before
 * it builds a new one, and both close controls dismiss it and clear the field.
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

import app.util.DateFormatUtils;
import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.ModeAndPressureRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_s520_pressure;
import com.dj.djmshare.ui.widget.LineChartViewItem_s520_program;
import com.google.gson.Gson;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public class S520RecordAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept as given; positions passed to getItem and getView must be below
     * its current size.
     */
    private List<QueryRecordData> records;

    public S520RecordAdapter2(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        S520RecordHolder holder;
        // Only new rows inflate the layout and look up views; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new S520RecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_s520, null);
            holder.lineIcon = convertView.findViewById(R.id.djm_record_iv_show_line);
            holder.customerName = convertView.findViewById(R.id.djm_record_tv_customer_name);
            holder.date = convertView.findViewById(R.id.djm_record_tv_date);
            holder.program = convertView.findViewById(R.id.djm_record_tv_program);
            holder.pressure = convertView.findViewById(R.id.djm_record_tv_pressure);
            holder.time = convertView.findViewById(R.id.djm_record_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (S520RecordHolder) convertView.getTag();
        }

        try {
            String customerNameStr = records.get(position).getClientname();
            // A client name of "0" is shown as blank.
            if ("0".equals(customerNameStr)) {
                customerNameStr = "";
            }
            holder.customerName.setText(customerNameStr);

            String dateStr = records.get(position).getDate();
            // An empty date is parsed as 0. Text that is not a number throws into the outer catch
            // and skips the rest of this row's binding.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            // The time line is the label from resources followed by the formatted duration; empty
            // time reads as 0.
            String time_showStr = context.getString(R.string.djm_smy_record_Time_mao_hao);
            time_showStr += DateFormatUtils.formatDurationHms(Long.parseLong(timeStr));
            holder.time.setText(time_showStr);

            try {
//                解析操作record字段
                ModeAndPressureRecord recordData = new Gson().fromJson(records.get(position).getRecord(), new TypeToken<ModeAndPressureRecord>() {
                }.getType());
                // Gson returns null for a null or empty record string. An empty
                // ModeAndPressureRecord is then used, so the row shows only the labels.
                if (recordData == null) {
                    recordData = new ModeAndPressureRecord();
                }

                String programTipStr = context.getString(R.string.djm_smy_record_program_mao_hao);
                // The program line is the label alone when the mode is empty, otherwise the label
                // followed by the mode text.
                if (!TextUtils.isEmpty(recordData.getMode())) {
                    programTipStr = programTipStr + recordData.getMode();
                }
                holder.program.setText(programTipStr);

                String pressureTipStr = context.getString(R.string.djm_smy_record_pressure_mao_hao);
                // The pressure line defaults to the label plus "0"; a non-empty pressure replaces
                // the whole text with the label plus that value.
                pressureTipStr += "0";
                if (!TextUtils.isEmpty(recordData.getPressure())) {
                    pressureTipStr = context.getString(R.string.djm_smy_record_pressure_mao_hao) + recordData.getPressure();
                }
                holder.pressure.setText(pressureTipStr);

                // The listener is replaced on each bind, so a recycled row opens the charts of the
                // record it now shows.
                ModeAndPressureRecord finalRecordData = recordData;
                holder.lineIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(finalRecordData.getPressureRecord(), finalRecordData.getModeRecord());
                    }
                });

            } catch (com.google.gson.JsonSyntaxException e) {
                LogUtil.infoDetail("TAG", "操作记录record字段解析异常");
                // Malformed record JSON resets program and pressure to their defaults and removes
                // the icon listener, so the row cannot open the charts of the record it showed
                // before.
                holder.program.setText(context.getString(R.string.djm_smy_record_program_mao_hao));
                holder.pressure.setText(context.getString(R.string.djm_smy_record_pressure_mao_hao) + "0");
                holder.lineIcon.setOnClickListener(null);
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's views; it is stored as the row's tag.
     */
    private static class S520RecordHolder {
        private ImageView lineIcon;
        private TextView customerName;
        private TextView date;
        private TextView program;
        private TextView pressure;
        private TextView time;
    }


    //    pop相关
    private PopupWindow popupWindow = null;

    /**
     * Views of the most recently built popup; each showPopup call reassigns them.
     */
    private ConstraintLayout popupLayout;
    private LineChartViewItem_s520_pressure pressureChart;
    private LineChartViewItem_s520_program programChart;
    private ImageView closeButton;

//    Popwindow 弹出

    private void showPopup(List<Points> pressureData, List<Points> programData) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.djm_record_line_pop_show, null);
            // A popup that is already showing is dismissed first, so opening charts again does not
            // leave two windows on screen.
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(view);

            // The popup's background is a color drawn from resources, filling the window behind
            // the charts.
            ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(colorDrawable);

            popupLayout = view.findViewById(R.id.djm_record_line_pop_cl);
            pressureChart = view.findViewById(R.id.djm_record_line_pop_pressure_line);
            programChart = view.findViewById(R.id.djm_record_line_pop_program_line);
            closeButton = view.findViewById(R.id.djm_record_line_pop_iv_close);

            // The backdrop layout and the close button both dismiss the popup and clear the field;
            // the check skips the work when the popup is already gone.
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((popupWindow != null) && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((popupWindow != null) && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // Each chart gets the list from the parsed record as it is, with no copy or check
            // here.
            pressureChart.setData(pressureData);
            programChart.setData(programData);

            // Match-parent width and height make the popup cover the window; bottom-center gravity
            // with zero offsets anchors it to the bottom edge.
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            // If building or showing the popup fails, the error is only logged and no popup
            // appears.
            e.printStackTrace();
        }
    }


}
