/*
 * Binds F1 usage records from a list of QueryRecordData to list rows in a ListView-style adapter.
 * Each row has two faces, a text panel and a chart panel, and flipViews swaps between them by
 * animating rotation. getView inflates and wires a row once, keeps its views in a ViewHolder
 * stored as the view tag, and on every call resets the row and then rebinds it. The three chart
 * series and the mode list are read from JSON strings in the record with Gson. Text fields are
 * filled from the record and from string resources.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import com.dj.djmshare.ui.widget.LineChartViewItem_f1_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_f1_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_f1_temperature;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

/**
 * f1机型
 */
public class RecordF1Adapter extends BaseAdapter {

    /**
     * Used to inflate rows and to read string resources, including inside modeLabel.
     */
    private Context context;
    /**
     * Held by reference as given. getCount, getItem and getView index into this list directly, so
     * every position the list asks for must be within its size.
     */
    private List<QueryRecordData> records;

    public RecordF1Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    // Rotates the visible layout out and the hidden one in
    private void flipViews(final RelativeLayout view1, final RelativeLayout view2, final long consume) {
        // view1 is hidden, so view2 is the face that turns out and view1 turns in.
        if (view1.getVisibility() == View.GONE) {
            ObjectAnimator view1Animator =
                    ObjectAnimator.ofFloat(view1, "rotationY", -90, 0);
            view1Animator.setDuration(consume);
            ObjectAnimator view2Animator =
                    ObjectAnimator.ofFloat(view2, "rotationY", 0, 90);
            view2Animator.setDuration(consume);
            // The incoming animation starts, and its view is shown, only when the outgoing one
            // ends. The two faces are therefore never visible mid-turn together.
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
            // view1 is showing, so the roles reverse: view1 turns out and view2 turns in.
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
        // One row per record. An empty list gives an empty list view.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it does not follow a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and wired only when there is no recycled view. Otherwise the
        // holder saved in the tag gives the same views back without repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_f1, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequency = (TextView) convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = (LineChartViewItem_f1_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_f1_strength);
            holder.frequencyChart = (LineChartViewItem_f1_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_f1_frequency);
            holder.temperatureChart = (LineChartViewItem_f1_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_f1_temperature);

            // A freshly inflated row starts on the text face with the chart face hidden.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            // Both switch buttons pass the same argument order. flipViews picks its direction from
            // the current visibility, so each button flips to whichever face is hidden.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
                }
            });

            // Storing the holder here lets the else branch recover it when this view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any parse or format error in the steps below is printed and swallowed, leaving the row
        // partly bound and the rest cleared.
        try {
            // A recycled row may have been left on the chart face. Flipping it back makes every
            // newly bound row open on the text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            //记录折线图展示
            holder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            // Charts are emptied before parsing, so a record whose JSON fails to parse shows no
            // series instead of the previous record's.
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.temperatureChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.frequency.setText("");
            holder.strength.setText("");
            holder.time.setText("");

            // An empty or null powerrecord field becomes an empty list, so the chart is always
            // given a non-null list in that case.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> powerrecordList;
            if (!TextUtils.isEmpty(powerrecord)) {
                // The anonymous TypeToken subclass keeps the generic type List<Points>, so Gson
                // builds Points objects instead of generic maps.
                powerrecordList = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerrecordList = new ArrayList<>();
            }

            // The strength chart is fed from the powerrecord field.
            holder.strengthChart.setData(powerrecordList);

            // The temperaturerecord field is parsed the same way as powerrecord.
            String temperaturerecord = records.get(position).getTemperaturerecord();
            List<Points> temperaturerecordList;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                temperaturerecordList = new Gson().fromJson(temperaturerecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                temperaturerecordList = new ArrayList<>();
            }

            // The frequency chart is fed from the temperaturerecord field.
            holder.frequencyChart.setData(temperaturerecordList);

            // The record field is parsed the same way and goes to the temperature chart below.
            String record = records.get(position).getRecord();
            List<Points> recordList;
            if (!TextUtils.isEmpty(record)) {
                recordList = new Gson().fromJson(record, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                recordList = new ArrayList<>();
            }


            holder.temperatureChart.setData(recordList);

            // Set on every bind, which replaces the listener from any earlier bind of this row.
            // Each case shows exactly one chart and hides the other two. An id not listed changes
            // nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SuppressLint("NonConstantResourceId")
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            holder.strengthChart.setVisibility(View.VISIBLE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            holder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.VISIBLE);
                            holder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            holder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //订单号
            String orderNumber = this.context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            // The order label resource is followed directly by the record's verification value.
            holder.orderNumber.setText(orderNumber);
            //日期
            String date = records.get(position).getDate();
            // An empty date is treated as 0 so parseLong has a number. Non-numeric text still
            // throws, and the catch then leaves the mode, strength and time texts as cleared
            // above.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            // The date field is read as a long and formatted by DateFormatUtils.formatDate.
            holder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));

            //模式

            String temperature = records.get(position).getTemperature();
            // The temperature field holds a JSON array of mode numbers, which are turned into
            // labels below.
            List<Integer> temperatureList;
            if (!TextUtils.isEmpty(temperature)) {
                temperatureList = new Gson().fromJson(temperature, new TypeToken<List<Integer>>() {
                }.getType());
            } else {
                temperatureList = new ArrayList<>();
            }
            StringBuilder stringBuilder = new StringBuilder();
            if (!temperatureList.isEmpty()) {
                // Example: [1, 7, 3] gives label1、, then nothing for 7 (modeLabel returns ""),
                // then label3、. After the trailing-separator cut this becomes "label1、label3".
                for (int i = 0; i < temperatureList.size(); i++) {
                    String modeStr = modeLabel(temperatureList.get(i));
                    if (!TextUtils.isEmpty(modeStr)) {
                        stringBuilder.append(modeStr);
                        stringBuilder.append("、");
                    }
                }
                // Removes the trailing separator. If the list is non-empty but no number had a
                // label, there is no "、" and the text is left empty.
                if (stringBuilder.lastIndexOf("、") >= 0) {
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.lastIndexOf("、")));
                }
            }
            // An empty or unparsed list leaves this text empty.
            holder.frequency.setText(stringBuilder.toString());

            //强度
            holder.strength.setText(records.get(position).getPower());

            //当前使用时间
            String time = records.get(position).getTime();
            // An empty time is treated as 0. Non-numeric text throws and is caught, skipping the
            // score fields for this bind.
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            // The time field is read as a long and shown through formatDurationHms.
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //分数
            holder.scoreValue.setText("99");

            //排名
            holder.scoreLevel.setText(this.context.getString(R.string.djm_jbs_record_points_And_Excellent));
            // The score, level and ranking texts are fixed resources and values, not read from the
            // record.
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Maps mode numbers 1 to 5 to their string resources. Every other value, including 0 and
     * negatives, gives "", which the caller skips.
     */
    private String modeLabel(int modeIndex) {
        switch (modeIndex) {
            default:
                return "";
            case 1:
                return this.context.getResources().getString(R.string.djm_f1_record_zxt_mode_01);
            case 2:
                return this.context.getResources().getString(R.string.djm_f1_record_zxt_mode_02);
            case 3:
                return this.context.getResources().getString(R.string.djm_f1_record_zxt_mode_03);
            case 4:
                return this.context.getResources().getString(R.string.djm_f1_record_zxt_mode_04);
            case 5:
                return this.context.getResources().getString(R.string.djm_f1_record_zxt_mode_05);
        }
    }

    /**
     * Keeps a row's views so that binding and the click and check listeners can reach them without
     * looking them up again.
     */
    private class ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView frequency;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_f1_strength strengthChart;
        private LineChartViewItem_f1_frequency frequencyChart;
        private LineChartViewItem_f1_temperature temperatureChart;
    }
}
