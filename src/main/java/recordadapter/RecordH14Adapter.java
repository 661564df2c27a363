/*
 * Binds H14 usage records to list rows, each with a text face and a chart face that flipViews
 * swaps by rotating them. getView inflates and wires a row once, keeps its views in a ViewHolder
 * stored as the view tag, and on every call clears the row and rebinds it. Two chart series are
 * parsed from JSON strings with Gson, and a radio group picks which chart is visible. Mode, power,
 * date and time come from the record's fields, and the score texts are fixed.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_h14_power;
import com.dj.djmshare.ui.widget.LineChartViewItem_h14_project;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

/**
 * h14机型
 */
public class RecordH14Adapter extends BaseAdapter {

    /**
     * Used to inflate rows and to read string resources for labels.
     */
    private Context context;
    /**
     * Held by reference as given. Positions requested by the list are used directly as indexes
     * into it.
     */
    private List<QueryRecordData> records;

    public RecordH14Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    // Rotates the visible layout out and the hidden one in
    private void flipViews(final RelativeLayout view1, final RelativeLayout view2, final long consume) {
        if (view1.getVisibility() == View.GONE) {
            ObjectAnimator view1Animator =
                    ObjectAnimator.ofFloat(view1, "rotationY", -90, 0);
            view1Animator.setDuration(consume);
            ObjectAnimator view2Animator =
                    ObjectAnimator.ofFloat(view2, "rotationY", 0, 90);
            view2Animator.setDuration(consume);
            // Chaining through onAnimationEnd keeps the incoming face hidden until the outgoing
            // one has finished turning.
            view2Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view2.setVisibility(View.GONE);
                    view1Animator.start();
                    view1.setVisibility(View.VISIBLE);
                }
            });
            view2Animator.start();
        } else {
            // view1 is visible, so it turns out and view2 turns in.
            ObjectAnimator view2Animator =
                    ObjectAnimator.ofFloat(view2, "rotationY", -90, 0);
            view2Animator.setDuration(consume);
            ObjectAnimator view1Animator =
                    ObjectAnimator.ofFloat(view1, "rotationY", 0, 90);
            view1Animator.setDuration(consume);
            view1Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view1.setVisibility(View.GONE);
                    view2Animator.start();
                    view2.setVisibility(View.VISIBLE);
                }
            });
            view1Animator.start();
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
        // The id equals the position, so it does not stay with a record if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation and listener wiring happen only for a new row. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_h14, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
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
            holder.powerChart = (LineChartViewItem_h14_power) convertView.findViewById(R.id.djm_record_linechartviewitem_h14_power);
            holder.projectChart = (LineChartViewItem_h14_project) convertView.findViewById(R.id.djm_record_linechartviewitem_h14_project);

            // New rows open on the text face.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            // Both buttons call flipViews with the same arguments. Since it toggles by current
            // visibility, either one switches to the hidden face.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });

            // The tag lets the else branch recover this holder when the view is reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any parse or format error is printed and swallowed. The row then keeps whatever had been
        // bound before the failing step.
        try {
            // A reused row left on its chart face is flipped back, so each bind starts on the text
            // face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            //记录折线图展示
            holder.lineChoose.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            holder.powerChart.setShowItemData(new ArrayList<Points>());
            // Both charts and all texts are cleared first, so a failed parse later does not leave
            // the previous record's data on a recycled row.
            holder.projectChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // An empty or null powerrecord field becomes an empty list instead of being parsed.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> powerrecordList;
            if (!TextUtils.isEmpty(powerrecord)) {
                // TypeToken keeps the generic element type, so Gson builds Points objects.
                powerrecordList = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerrecordList = new ArrayList<>();
            }

            // The power chart takes its data through setShowItemData, while the project chart uses
            // setData.
            holder.powerChart.setShowItemData(powerrecordList);


            // The record field feeds the project chart and is parsed the same way as powerrecord.
            String record = records.get(position).getRecord();
            List<Points> recordList;
            if (!TextUtils.isEmpty(record)) {
                recordList = new Gson().fromJson(record, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                recordList = new ArrayList<>();
            }

            holder.projectChart.setData(recordList);

            // Replaces any listener from an earlier bind of this row. Each case shows one chart
            // and hides the other, and any other id changes nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.djm_record_rb_power:
                            holder.powerChart.setVisibility(View.VISIBLE);
                            holder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            holder.powerChart.setVisibility(View.GONE);
                            holder.projectChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //订单号
            String orderNumber = this.context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            // The order label resource is followed by the record's verification value.
            holder.orderNumber.setText(orderNumber);
            //日期
            String date = records.get(position).getDate();
            // An empty date becomes 0 so parseLong has a number. Non-numeric text throws, and the
            // catch leaves mode, strength and time as cleared.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            // The date field is read as a long and formatted by DateFormatUtils.formatDate.
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            //模式
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String s = records.get(position).getMode();
                if (s.equals("1")) {
                    holder.mode.setText(R.string.str_dkm1_mode_one);

                } else if (s.equals("2")) {
                    holder.mode.setText(R.string.str_dkm1_mode_two);

                } else if (s.equals("3")) {
                    holder.mode.setText(R.string.str_dkm1_mode_three);

                } else if (s.equals("4")) {
                    holder.mode.setText(R.string.str_dkm1_mode_four);
                }
            } else {
                holder.mode.setText("");
            }

            //强度
            holder.strength.setText(records.get(position).getPower() + "w");

            //当前使用时间
            String time = records.get(position).getTime();
            // An empty time becomes 0. Non-numeric text throws, and the score texts are then
            // skipped for this bind.
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //分数
            holder.scoreValue.setText("99");

            //排名
            holder.scoreLevel.setText(this.context.getString(R.string.djm_jbs_record_points_And_Excellent));
            // The score, level and ranking are fixed values and resources, not taken from the
            // record.
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds a row's views for rebinding and for the flip and chart-choice listeners.
     */
    private class ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_h14_power powerChart;
        private LineChartViewItem_h14_project projectChart;
    }
}
