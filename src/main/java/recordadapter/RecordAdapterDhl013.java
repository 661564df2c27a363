/*
 * Drives a list of records (QueryRecordData), one row each. Every row has a text face and a chart
 * face, and flip swaps between them. getView inflates a row only once, keeps its child views in a
 * ViewHolder stored as the row's tag, and wires the two swap buttons. On each call, for a new or a
 * recycled row, it turns the row back to its text face and clears the old contents. It then parses
 * three JSON point series into the charts and formats the order number, date, strength, mode and
 * duration. A RadioGroup listener picks which of the three charts is visible.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl01_3_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl01_3_handle;
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl01_3_strength;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapterDhl013 extends BaseAdapter {

    /**
     * Used to inflate rows and to load string resources for the order label and score texts.
     */
    private Context context;

    /**
     * Stored as given, not copied, so getCount, getItem and getView read its contents at the
     * moment they are called.
     */
    private List<QueryRecordData> records;

    public RecordAdapterDhl013(Context context, List<QueryRecordData> records){
        this.context = context;
        this.records = records;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated. One
     * instance lives in each row's tag and is captured by that row's listeners, so the listeners
     * keep working after the row is recycled.
     */
    private class ViewHolder{
        private RelativeLayout textShowLayout;// 文字面的布局
        private RelativeLayout imageShowLayout;// 折线图面的布局
        private ImageView textShowChange;// 文字面中切换到折线图按钮
        private ImageView imageShowChange;// 折线图面中切换到文字面按钮
        private TextView orderNumber;// 文字面中订单编号
        private TextView date;// 文字日期
        private TextView strength;// 强度
        private TextView project;// 项目
        private TextView time;// 持续时间
        private TextView scoreValue;// 得分
        private TextView scoreLevel;// 等级
        private TextView scoreRanking;// 排名
        private RadioGroup lineChoose;// 折线选择
        private LineChartViewItem_dhl01_3_handle handleChart;// 手柄趋势
        private LineChartViewItem_dhl01_3_strength strengthChart;// 强度趋势
        private LineChartViewItem_dhl01_3_frequency frequencyChart;// 频率趋势
    }

    /**
     * Swaps which face is visible, whatever order the two faces are passed in. If mHide is already
     * GONE the roles are reversed, so the face that gets hidden is the one that was not GONE. The
     * visible face turns from 0 to 90 degrees about the Y axis. Only when that turn ends is the
     * face set GONE and the other face turned from -90 to 0 and made VISIBLE. Every caller passes
     * 0 ms, so there is no visible motion, but the swap still happens in the end callback.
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
                // The incoming face starts at -90 degrees, edge-on, so it is made visible as it
                // begins turning into view.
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
        // The id is the position, so an id stays with a row slot, not with a record, if the list
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a new row is inflated and searched. A recycled convertView brings back its holder
        // through getTag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_dhl01_3,null);
            {// 查找控件
                holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
                holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show) ;
                holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
                holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
                holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
                holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
                holder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
                holder.project = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
                holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
                holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
                holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
                holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
                holder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
                holder.handleChart = (LineChartViewItem_dhl01_3_handle) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl01_3_handle);
                holder.strengthChart = (LineChartViewItem_dhl01_3_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl01_3_strength);
                holder.frequencyChart = (LineChartViewItem_dhl01_3_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl01_3_frequency);
            }
            {// 设置监听
                // 显示文字面
                holder.textShowLayout.setVisibility(View.VISIBLE);
                // A new row starts on its text face with the chart face GONE. flip and the reset
                // in the try block both test that visibility.
                holder.imageShowLayout.setVisibility(View.GONE);
                // 文字面切换按钮监听
                holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons make this same call. flip reads the current visibility to
                        // choose the direction, so either button just toggles the faces.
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

        // Exceptions are only logged. Views after the failing step stay cleared.
        try{
            // A recycled row may have been left on its chart face. With textShowLayout GONE, flip
            // shows the text face and hides the charts, so every bound row opens on text.
            if(holder.textShowLayout.getVisibility() == View.GONE){
                flip(holder.textShowLayout,holder.imageShowLayout,0);
            }
            // Clear what a recycled row still shows before the new record is bound.
            holder.handleChart.setData(new ArrayList<Points>());
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            // The three score views are not cleared here. The end of the try block sets them to
            // the same text for every record.
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.strength.setText("");
            holder.project.setText("");
            holder.time.setText("");
            {// 赋值
                {// 折线图数据
                    // Runs before this bind's listener is attached. On a new row no listener
                    // exists yet, so the charts keep the visibility set in the layout. On a
                    // recycled row, the listener from the earlier bind (same holder) shows
                    // handleChart. RadioGroup reports nothing if this button is already checked.
                    holder.lineChoose.check(R.id.djm_record_rb_project);
                    // 程序
                    String result_rj = records.get(position).getProgram();
                    ArrayList<Points> chartpoints_rj = null;
                    // Each series is a JSON array of Points read from the record. A null or empty
                    // string gives an empty list, so the chart draws no points. Malformed JSON
                    // throws, and the catch ends the bind with the later charts and all text still
                    // blank.
                    if(!TextUtils.isEmpty(result_rj)){
                        Gson gson = new Gson();
                        chartpoints_rj = gson.fromJson(result_rj, new TypeToken<ArrayList<Points>>() {}.getType());
                    }else{
                        chartpoints_rj = new ArrayList<Points>();
                    }
                    // The program series goes to handleChart, the power record to strengthChart
                    // and the pressure record to frequencyChart.
                    holder.handleChart.setData(chartpoints_rj);

                    // 功率
                    String result_glqs = records.get(position).getPowerrecord();
                    ArrayList<Points> chartpoints_glqs = null;
                    if(!TextUtils.isEmpty(result_glqs)){
                        Gson gson = new Gson();
                        chartpoints_glqs = gson.fromJson(result_glqs, new TypeToken<ArrayList<Points>>() {}.getType());
                    }else{
                        chartpoints_glqs = new ArrayList<Points>();
                    }
                    holder.strengthChart.setData(chartpoints_glqs);

                    // 压力
                    String result_xlpl = records.get(position).getPressurerecord();
                    ArrayList<Points> chartpoints_pl = null;
                    if(!TextUtils.isEmpty(result_xlpl)){
                        Gson gson = new Gson();
                        chartpoints_pl = gson.fromJson(result_xlpl, new TypeToken<ArrayList<Points>>() {}.getType());
                    }else{
                        chartpoints_pl = new ArrayList<Points>();
                    }
                    holder.frequencyChart.setData(chartpoints_pl);

                    holder.lineChoose.check(R.id.djm_record_rb_project);

                    // 折线切换监听
                    holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // A new listener is set on every bind. It captures holder, not
                            // position, so it stays correct when the row is reused. Each branch
                            // makes exactly one chart VISIBLE and the other two GONE. An unknown
                            // id changes nothing.
                            switch (checkedId){
                                case R.id.djm_record_rb_project: {
                                    holder.handleChart.setVisibility(View.VISIBLE);
                                    holder.strengthChart.setVisibility(View.GONE);
                                    holder.frequencyChart.setVisibility(View.GONE);
                                }
                                break;
                                case R.id.djm_record_rb_strength: {
                                    holder.handleChart.setVisibility(View.GONE);
                                    holder.strengthChart.setVisibility(View.VISIBLE);
                                    holder.frequencyChart.setVisibility(View.GONE);
                                }
                                break;
                                case R.id.djm_record_rb_frequency: {
                                    holder.handleChart.setVisibility(View.GONE);
                                    holder.strengthChart.setVisibility(View.GONE);
                                    holder.frequencyChart.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                    });
                }
                {// 文字数据
                    StringBuffer mStringBuffer = new StringBuffer();
                    // The localized label is followed directly by getVerification(), in one line
                    // of text.
                    mStringBuffer.append(context.getString(R.string.Order_No_mao_hao));
                    mStringBuffer.append(records.get(position).getVerification());
                    holder.orderNumber.setText(mStringBuffer.toString());

                    // 日期
                    String date = records.get(position).getDate();
                    // An empty date is read as 0 before formatting. A non-numeric date throws
                    // NumberFormatException. The bind then stops with the order number set and the
                    // date, strength, project and time views left blank.
                    holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(TextUtils.isEmpty(date)?"0":date)));

                    // 强度
                    holder.strength.setText(records.get(position).getPower());

                    // 项目
                    String projectStr = records.get(position).getMode();

                    // Null or empty shows nothing. The code "1" becomes Ⅰ and "2" becomes Ⅱ. Any
                    // other code is shown as it is; for example, "3" stays "3".
                    if (android.text.TextUtils.isEmpty(projectStr)) {
                        projectStr = "";
                    }else{
                        if ("1".equals(projectStr)){
                            projectStr = "Ⅰ";
                        }else if ("2".equals(projectStr)) {
                            projectStr = "Ⅱ";
                        }
                    }
                    holder.project.setText(projectStr);

                    // 持续时间
                    String time = records.get(position).getTime();
                    // Same rule as the date: empty means 0, and non-numeric text throws and ends
                    // the bind before the score texts are set.
                    holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(TextUtils.isEmpty(time)? "0" :time)));

                    // 分数
                    holder.scoreValue.setText("99");// 占位
                    // Like the score value above, the level and ranking never depend on the
                    // record. Every row shows 99 and these two string resources.
                    holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));// 占位
                    holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);// 占位
                }
            }
        }catch (Exception e){
            // The exception is only printed, and the row is still returned, so the list keeps
            // drawing even when one record's data is bad.
            e.printStackTrace();
        }


        return convertView;
    }
}
