/*
 * Fills list rows with S520 history records: customer name, date, duration, program and pressure.
 * A curve icon on each row opens a full-screen popup plotting pressure and program points. Each
 * row is inflated once, with its views cached in a holder stored as the view's tag. Each bind
 * parses the record's JSON, which bundles the mode, pressure and both point lists. The icon's
 * listener keeps the parsed record and passes its lists to showPressurePopup, which closes any
 * popup still showing before opening a new one held in the popupWindow field.
 */
package recordadapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.gson.JsonSyntaxException;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 功    能:历史记录中的s520记录设备适配器
 */

public class S520RecordAdapter extends BaseAdapter {
    /**
     * The popup most recently opened; the close clicks reset it to null.
     */
    private PopupWindow popupWindow=null;
    private Context context;
    private List<QueryRecordData> records;

    public S520RecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }


    /**
     * Views of the latest popup, reassigned every time one is shown and null before the first.
     */
    private ConstraintLayout popupLayout;
    private LineChartViewItem_s520_pressure pressureChart;
    private LineChartViewItem_s520_program programChart;
    private ImageView closeButton;
    /**
     * Each call inflates a new popup layout, so no curve data carries over from a previously shown
     * record.
     */
    private void showPressurePopup(List<Points> pressureList, List<Points> modeList) {
        try {
            View popupView = LayoutInflater.from(context).inflate(R.layout.djm_record_line_pop_show, null);
            // A popup still showing is dismissed before the new window is created, so repeated
            // taps leave one popup on screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(popupView);
            ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(cd);

            popupLayout = popupView.findViewById(R.id.djm_record_line_pop_cl);
            pressureChart = popupView.findViewById(R.id.djm_record_line_pop_pressure_line);
            programChart = popupView.findViewById(R.id.djm_record_line_pop_program_line);
            closeButton = popupView.findViewById(R.id.djm_record_line_pop_iv_close);

            // The root layout and the close icon both dismiss the popup and clear the reference,
            // so the next tap starts from scratch.
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // The pressure points go to the pressure chart and the mode points to the program
            // chart.
            pressureChart.setData(pressureList);
            programChart.setData(modeList);


            // The popup is sized to the full window in both directions, so its root layout
            // receives taps across the whole area.
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final S520ViewHolder holder;
        if (convertView == null) {
            holder = new S520ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_s520, null);
            holder.lineIcon=convertView.findViewById(R.id.djm_record_iv_show_line);
            holder.customerName = convertView.findViewById(R.id.djm_record_tv_customer_name);
            holder.dateText = convertView.findViewById(R.id.djm_record_tv_date);
            holder.programText = convertView.findViewById(R.id.djm_record_tv_program);
            holder.pressureText = convertView.findViewById(R.id.djm_record_tv_pressure);
            holder.timeText = convertView.findViewById(R.id.djm_record_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (S520ViewHolder) convertView.getTag();
        }
        try {
            String clientName = records.get(position).getClientname();
            // A client name of "0" is read as no name and left blank.
            if("0".equals(clientName)){
                clientName="";
            }
            holder.customerName.setText(clientName);
            String dateStr = records.get(position).getDate();
            // An empty date is replaced by "0" so Long.parseLong succeeds; a non-numeric date
            // throws, and the outer catch skips the fields after it.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            // The prefix is joined to the formatted duration, with an empty value parsed as "0".
            String time = context.getString(R.string.djm_smy_record_Time_mao_hao) + DateFormatUtils.formatDurationHms(Long.parseLong(timeStr));
            holder.timeText.setText(time);
            // Only malformed record JSON is caught here, so the name, date and time already bound
            // are kept.
            try {
                //程序和压力是一起保存在record字段中的
                ModeAndPressureRecord modeAndPressureRecord = new Gson().fromJson(records.get(position).getRecord(), new TypeToken<ModeAndPressureRecord>() {}.getType());
                // Gson yields null for a null or empty JSON string, and an empty record takes its
                // place so the getters below are usable.
                if (modeAndPressureRecord == null) {
                    modeAndPressureRecord = new ModeAndPressureRecord();
                }
                String modeStr = "" + context.getString(R.string.djm_smy_record_program_mao_hao);
                // A missing mode leaves just the prefix; a mode of "5", for example, shows prefix
                // plus 5.
                if (!TextUtils.isEmpty(modeAndPressureRecord.getMode())) {
                    modeStr = context.getString(R.string.djm_smy_record_program_mao_hao) + modeAndPressureRecord.getMode();
                }

                holder.programText.setText(modeStr);

                // A missing pressure shows prefix plus "0".
                String pressureStr = context.getString(R.string.djm_smy_record_pressure_mao_hao) + "0";
                if (!TextUtils.isEmpty(modeAndPressureRecord.getPressure())) {
                    pressureStr = context.getString(R.string.djm_smy_record_pressure_mao_hao) + modeAndPressureRecord.getPressure();
                }
                holder.pressureText.setText(pressureStr);

                // The final copy lets the listener keep this row's record, and setting the
                // listener overrides the one left on a recycled row.
                final ModeAndPressureRecord record = modeAndPressureRecord;
                holder.lineIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Points> pressureList = record.getPressureRecord();//压力曲线
                        List<Points> modeList = record.getModeRecord();//模式曲线
                        showPressurePopup(pressureList,modeList);
                    }
                });



            } catch (JsonSyntaxException e) {
                // When parsing fails the lines fall back to their defaults and the icon's listener
                // is cleared, so a recycled row cannot open another record's curves.
                LogUtil.infoDetail("TAG", "操作记录record字段解析异常");
                holder.programText.setText(context.getString(R.string.djm_smy_record_program_mao_hao));
                holder.pressureText.setText(context.getString(R.string.djm_smy_record_pressure_mao_hao) + "0");
                holder.lineIcon.setOnClickListener(null);
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    /**
     * Caches one row's views; as a static class it keeps no link to the adapter.
     */
    private static class S520ViewHolder {
        private ImageView lineIcon;//记录曲线
        private TextView customerName;//用户昵称
        private TextView dateText;//日期
        private TextView programText;//程序
        private TextView pressureText;//压力
        private TextView timeText;//时间

    }
}
