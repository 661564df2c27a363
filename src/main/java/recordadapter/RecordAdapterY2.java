/*
 * Drives a list of records (QueryRecordData) in rows that flip between a text face and a chart
 * face. getView inflates a row only once, caches its views in a ViewHolder kept in the row's tag,
 * and wires two buttons that both toggle the faces through flip. Each bind resets the row to its
 * text face and clears it. It then loads three JSON point series into the power, project and
 * temperature charts, and writes the order number, date, mode label, power with a "w" suffix and
 * the duration. A RadioGroup listener shows one chart at a time.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_xdy_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_y2_temperature;
import com.dj.djmshare.ui.widget.LineChartView_xdy_power;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapterY2 extends BaseAdapter {

    /**
     * Used to inflate rows and to resolve the order label and score strings.
     */
    private Context context;

    /**
     * Kept as given, not copied. Positions passed to getItem and getView must lie within its
     * current size.
     */
    private List<QueryRecordData> records;

    public RecordAdapterY2(Context context, List<QueryRecordData> records){
        this.context = context;
        this.records = records;
    }

    /**
     * Holds a row's child views so lookups happen once per inflated row. The same instance is
     * captured by the row's click and radio listeners, which is why they stay valid after
     * recycling.
     */
    private class ViewHolder{
        private RelativeLayout textShowLayout;// 文字面的布局
        private RelativeLayout imageShowLayout;// 折线图面的布局
        private ImageView textShowChange;// 文字面中切换到折线图按钮
        private ImageView imageShowChange;// 折线图面中切换到文字面按钮
        private TextView orderNumber;// 文字面中订单编号
        private TextView date;// 文字日期
        private TextView mode;// 模式
        private TextView strength;// 功率
        private TextView time;// 持续时间
        private TextView scoreValue;// 得分
        private TextView scoreLevel;// 等级
        private TextView scoreRanking;// 排名
        private RadioGroup lineChoose;// 折线选择
        private LineChartView_xdy_power powerChart;// 功率趋势
        private LineChartViewItem_xdy_project projectChart;// 项目
        private LineChartViewItem_y2_temperature temperatureChart;// 温度
    }

    /**
     * Hides whichever face is not GONE and shows the other. If mHide is already GONE the two roles
     * swap, so a single call works from either face. The outgoing face turns from 0 to 90 degrees
     * about Y. Its end callback sets it GONE, then turns the incoming face from -90 to 0 and makes
     * it VISIBLE. Callers pass 0 ms, so the swap is instant but still runs through the callback.
     */
    private void flip(final RelativeLayout mHide, final RelativeLayout mShow, long mDuration) {
        final RelativeLayout hiddenView;
        final RelativeLayout shownView;

        if (mHide.getVisibility() == View.GONE) {
            hiddenView = mShow;
            shownView = mHide;
        } else {
            shownView = mShow;
            hiddenView = mHide;
        }

        final ObjectAnimator anim = ObjectAnimator
                .ofFloat(shownView, "rotationY", -90f, 0f);

        ObjectAnimator anim1 = ObjectAnimator
                .ofFloat(hiddenView,"rotationY",0f,90f);

        anim1.setDuration(mDuration);
        anim.setDuration(mDuration);

        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim1) {
                // This order makes the outgoing face vanish before the incoming one starts turning
                // from edge-on at -90 degrees.
                hiddenView.setVisibility(View.GONE);
                anim.start();
                shownView.setVisibility(View.VISIBLE);
            }
        });

        anim1.start();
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
        // The id is the position, so ids do not stay with records if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and view lookup happen only here, for a new row. Recycled rows take the cached
        // holder from getTag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_y2,null);
            {// 查找控件
                holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
                holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show) ;
                holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
                holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
                holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
                holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
                holder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
                holder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
                holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
                holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
                holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
                holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
                holder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
                holder.powerChart = (LineChartView_xdy_power) convertView.findViewById(R.id.djm_record_linechartview_xdy_power);
                holder.projectChart = (LineChartViewItem_xdy_project) convertView.findViewById(R.id.djm_record_linechartview_xdy_project);
                holder.temperatureChart = (LineChartViewItem_y2_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_y2_temperature);
            }
            {// 设置监听
                // 显示文字面
                holder.textShowLayout.setVisibility(View.VISIBLE);
                // Rows begin on the text face. This GONE state is what flip and the reset at the
                // start of the try block check.
                holder.imageShowLayout.setVisibility(View.GONE);
                // 文字面切换按钮监听
                holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons call flip with identical arguments. flip picks the
                        // direction from the current visibility, so each one toggles the faces.
                        flip(holder.textShowLayout,holder.imageShowLayout,0);
                    }
                });
                // 折线面切换按钮监听
                holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flip(holder.textShowLayout,holder.imageShowLayout,0);
                    }
                });
            }
            // 绑定数据
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is only logged. The fields after the failing step stay
        // cleared.
        try{
            // Resets a recycled row that was left on its chart face. With textShowLayout GONE,
            // flip makes it visible and hides the chart face.
            if(holder.textShowLayout.getVisibility() == View.GONE){
                flip(holder.textShowLayout,holder.imageShowLayout,0);
            }
            // Clear what a recycled row still shows before the new record is bound.
            holder.powerChart.setShowItemData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.temperatureChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            // Score, level and ranking are not cleared. They get the same text on every completed
            // bind.
            holder.mode.setText("");
            holder.strength.setText("");
            holder.time.setText("");
            {// 赋值
                {// 折线图数据
                    // Runs before this bind attaches its listener. On a new row nothing reacts,
                    // and the charts keep the layout's visibility. On a recycled row the earlier
                    // listener, holding this same holder, shows projectChart. Checking an already
                    // checked button does not fire the listener.
                    holder.lineChoose.check(R.id.djm_record_rb_project);
                    // 功率
                    String result = records.get(position).getPowerrecord();
                    List<Points> chartpoints = null;
                    // A null or empty record gives an empty list, so the chart shows no stale
                    // points. Otherwise Gson reads a JSON array of Points. Malformed input throws,
                    // and the bind ends with the remaining charts and the text blank.
                    if(!TextUtils.isEmpty(result)){
                        Gson gson = new Gson();
                        chartpoints = gson.fromJson(result, new TypeToken<List<Points>>() {}.getType());
                    }else{
                        chartpoints = new ArrayList<Points>();
                    }
                    // The power chart is filled through setShowItemData, while the project and
                    // temperature charts use setData.
                    holder.powerChart.setShowItemData(chartpoints);

                    // 项目
                    String result_mzzz = records.get(position).getRecord();
                    List<Points> chartpoints_mzzz = null;
                    if(!TextUtils.isEmpty(result_mzzz)){
                        Gson gson = new Gson();
                        chartpoints_mzzz = gson.fromJson(result_mzzz, new TypeToken<List<Points>>() {}.getType());
                    }else{
                        chartpoints_mzzz = new ArrayList<Points>();
                    }
                    // The project chart is filled from getRecord().
                    holder.projectChart.setData(chartpoints_mzzz);

                    // 温度
                    String result_wdqx = records.get(position).getTemperaturerecord();
                    List<Points> chartpoints_wdqx = null;
                    if(!TextUtils.isEmpty(result_wdqx)){
                        Gson gson = new Gson();
                        chartpoints_wdqx = gson.fromJson(result_wdqx, new TypeToken<List<Points>>() {}.getType());
                    }else{
                        chartpoints_wdqx = new ArrayList<Points>();
                    }
                    // The temperature chart is filled from getTemperaturerecord().
                    holder.temperatureChart.setData(chartpoints_wdqx);

                    // 折线切换监听
                    holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The listener is replaced on every bind and reads only holder, so
                            // reuse is safe. The power, project and temperature buttons each make
                            // their own chart VISIBLE and the other two GONE. Any other id leaves
                            // visibility as it was.
                            switch (checkedId){
                                case R.id.djm_record_rb_power: {
                                    holder.powerChart.setVisibility(View.VISIBLE);
                                    holder.projectChart.setVisibility(View.GONE);
                                    holder.temperatureChart.setVisibility(View.GONE);
                                }
                                break;
                                case R.id.djm_record_rb_project: {
                                    holder.powerChart.setVisibility(View.GONE);
                                    holder.projectChart.setVisibility(View.VISIBLE);
                                    holder.temperatureChart.setVisibility(View.GONE);
                                }
                                break;
                                case R.id.djm_record_rb_temperature: {
                                    holder.powerChart.setVisibility(View.GONE);
                                    holder.projectChart.setVisibility(View.GONE);
                                    holder.temperatureChart.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                    });
                }
                {// 文字数据
                    // The localized order label is followed directly by the record's verification
                    // value.
                    StringBuffer mStringBuffer = new StringBuffer();
                    mStringBuffer.append(context.getString(R.string.Order_No_mao_hao));
                    mStringBuffer.append(records.get(position).getVerification());
                    holder.orderNumber.setText(mStringBuffer.toString());

                    // 日期
                    String date = records.get(position).getDate();
                    // An empty date counts as 0. A date that is not a number throws, and the bind
                    // stops with only the order number filled.
                    holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(TextUtils.isEmpty(date)?"0":date)));

                    // 模式
                    if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                        // Reached only for a non-null, non-empty mode. Codes "1" to "4" select
                        // their own four labels. Any other value, for example "7", shows the
                        // custom label.
                        String mode = records.get(position).getMode();
                        if (mode.equals("1")) {
                            holder.mode.setText(R.string.v_face_shaping_);
                        } else if (mode.equals("2")) {
                            holder.mode.setText(R.string.collagen_regeneration_);
                        } else if (mode.equals("3")) {
                            holder.mode.setText(R.string.curve_carving);
                        } else if (mode.equals("4")) {
                            holder.mode.setText(R.string.fat_burning);
                        } else {
                            holder.mode.setText(R.string.custom);
                        }
                    } else {
                        // A null or empty mode leaves the field blank instead of showing the
                        // custom label.
                        holder.mode.setText("");
                    }

                    // 功率
                    holder.strength.setText(records.get(position).getPower() + "w");

                    // 持续时间
                    String time = records.get(position).getTime();
                    // The duration is parsed as a long, and empty means 0. Text that is not a
                    // number throws, and the scores below are then not rewritten.
                    holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(TextUtils.isEmpty(time)? "0" :time)));

                    // 分数
                    holder.scoreValue.setText("99");// 占位
                    // The score texts are not read from the record. Every row shows 99 and these
                    // two string resources.
                    holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));// 占位
                    holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);// 占位
                }
            }
        }catch (Exception e){
            // The error is only printed. The row is still returned so the list can draw it.
            e.printStackTrace();
        }


        return convertView;
    }
}
