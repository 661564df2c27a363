/*
 * Shows each QueryRecordData as a row that can flip between a text summary side and a chart side.
 * getView inflates and wires a row once and keeps its views in a holder on the tag. On every call
 * it then returns the row to the text side and the mode chart, parses three JSON point series into
 * three line charts, and fills the order, date, mode, strength, level, duration and score texts.
 * flipViews toggles which side layout is visible; the flip buttons and the reset step all pass the
 * text layout first and the chart layout second.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_w5_temGear;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import app.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordW5Adapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept by reference, and getCount and getView read it each time they run.
     */
    private List<QueryRecordData> records;

    public RecordW5Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 3D翻转动画
     */
    private void flipViews(RelativeLayout showView, RelativeLayout hideView, long duration) {
        // Whichever layout is not GONE becomes the one to hide, so each call toggles the sides
        // whatever order they are passed in. With the text side visible, the text hides and the
        // image side shows; with the text side GONE, the reverse happens.
        if (showView.getVisibility() != View.GONE) {
            RelativeLayout v = hideView;
            hideView = showView;
            showView = v;
        }
        // The incoming side turns about its Y axis from -90 to 0 degrees while the outgoing side
        // turns from 0 to 90. Both sides are therefore edge-on at the moment they swap.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView,
                "rotationY", -90, 0);
        final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView,
                "rotationY", 0, 90);
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The show animation starts only once the hide animation ends, and the visibility swap
        // happens at that same point, so the two sides never turn together.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalHideView.setVisibility(View.GONE);
                showAnimator.start();
                finalShowView.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator.start();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordW5ViewHolder holder = null;
        if (convertView == null) {
            holder = new RecordW5ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_w5, null);

            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);

            holder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.modeText = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.strengthText = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.gearText = (TextView) convertView.findViewById(R.id.djm_record_tv_gear);
            holder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevelText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRankingText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.modeChart = (LineChartViewItem_w5_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_mode);
            holder.strengthChart = (LineChartViewItem_w5_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_strength);
            holder.temGearChart = (LineChartViewItem_w5_temGear) convertView.findViewById(R.id.djm_record_linechartviewitem_w5_temgear);

            // A freshly inflated row starts on the text side, with the chart side GONE.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            // These click listeners are set only at inflation. They capture this holder, which
            // stays tied to this view through every reuse, so they keep acting on whichever record
            // the row shows later.
            RecordW5ViewHolder finalHolder = holder;
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every call to flipViews in this class passes a duration of 0.
                    flipViews(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });

            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (RecordW5ViewHolder) convertView.getTag();
        }

        try {
            // A recycled row may have been left on the chart side, so it is flipped back and each
            // bind begins on the text side. The visibility change itself happens in the hide
            // animator's end callback.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // check runs before the listener below is set. On a freshly inflated row no listener
            // exists yet, so chart visibility stays as the layout defines it. On a recycled row,
            // the listener from the earlier bind, which targets this same holder, shows the mode
            // chart. A group already on the mode button fires no change at all.
            holder.lineChooseGroup.check(R.id.djm_record_rb_mode);

            RecordW5ViewHolder finalHolder = holder;
            // Each chart parses on its own, so bad JSON in one series empties that chart and
            // leaves the other charts and the text fields to be filled.
            try {
                String recordData = records.get(position).getRecord();
                List<Points> powers;
                if (!TextUtils.isEmpty(recordData)) {
                    // Gson reads the string as a JSON array into a List of Points. A null or empty
                    // string skips parsing and gives an empty list.
                    powers = new Gson().fromJson(recordData, new TypeToken<List<Points>>(){}.getType());
                } else {
                    powers = new ArrayList<>();
                }

                holder.modeChart.setData(powers);
            } catch (com.google.gson.JsonSyntaxException e) {
                holder.modeChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            try {
                String powerData = records.get(position).getPowerrecord();
                List<Points> powers;
                if (!TextUtils.isEmpty(powerData)) {
                    powers = new Gson().fromJson(powerData, new TypeToken<List<Points>>(){}.getType());
                } else {
                    powers = new ArrayList<>();
                }

                holder.strengthChart.setData(powers);
            } catch (com.google.gson.JsonSyntaxException e) {
                holder.strengthChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            try {
                // The temperature list starts empty and is replaced only when the string is
                // non-empty, which gives the same result as the two blocks above.
                String temperaturerecord = records.get(position).getTemperaturerecord();
                List<Points> temperaturePoints = new ArrayList<>();
                if (!TextUtils.isEmpty(temperaturerecord)) {
                    temperaturePoints = new Gson().fromJson(temperaturerecord, new TypeToken<List<Points>>(){}.getType());
                }
                holder.temGearChart.setData(temperaturePoints);
            } catch (com.google.gson.JsonSyntaxException e) {
                holder.temGearChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            // Each bind replaces the listener set on the previous one. Each case shows one chart
            // and hides the other two, and an id outside these three leaves visibility unchanged.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_mode:
                            finalHolder.modeChart.setVisibility(View.VISIBLE);
                            finalHolder.strengthChart.setVisibility(View.GONE);
                            finalHolder.temGearChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_strength:
                            finalHolder.modeChart.setVisibility(View.GONE);
                            finalHolder.strengthChart.setVisibility(View.VISIBLE);
                            finalHolder.temGearChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_gear:
                            finalHolder.modeChart.setVisibility(View.GONE);
                            finalHolder.strengthChart.setVisibility(View.GONE);
                            finalHolder.temGearChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The order text is a string resource prefix plus the verification value. Java string
            // concatenation turns a null verification into "null".
            String orderStr = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumberText.setText(orderStr);

            String dateStr = records.get(position).getDate();
            // An empty date becomes 0 before Long.parseLong. A non-numeric date throws to the
            // outer catch, so the mode and later text fields keep what a recycled row showed.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            String mode = records.get(position).getMode();
            LogUtil.infoDetail("TAG", "modeString = " + mode);
            if (TextUtils.isEmpty(mode)) {
                mode = "0";
            }

            // Mode codes 1 through 4 display as that same digit. An empty mode becomes 0 and, like
            // any other integer, displays as an empty string, while a non-integer throws to the
            // outer catch.
            int modeInt = Integer.parseInt(mode);
            String modeStr = "";
            if (1 == modeInt) {
                modeStr = "1";
            } else if (2 == modeInt) {
                modeStr = "2";
            } else if (3 == modeInt) {
                modeStr = "3";
            } else if (4 == modeInt) {
                modeStr = "4";
            }
            holder.modeText.setText(modeStr);

            // A stored power of "30" displays as "30%", and an empty one displays as "0%".
            String strength = records.get(position).getPower();
            if (TextUtils.isEmpty(strength)) {
                strength = "0%";
            } else {
                strength = "" + strength + "%";
            }
            holder.strengthText.setText(strength);

            String gear = records.get(position).getLevel();
            // The level string is shown exactly as stored, with "0" for an empty value.
            if (TextUtils.isEmpty(gear)) {
                gear = "0";
            }
            holder.gearText.setText(gear);

            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));

            // The score value, level and ranking never read the record, so every row gets the same
            // three values.
            holder.scoreValueText.setText("99");
            holder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the row's views: both flip layouts and their buttons, nine text fields, the chart
     * switch group and three charts. Because it is kept in the tag, findViewById runs once per
     * inflated row.
     */
    private class RecordW5ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;

        private TextView orderNumberText;
        private TextView dateText;
        private TextView modeText;
        private TextView strengthText;
        private TextView gearText;
        private TextView timeText;
        private TextView scoreValueText;
        private TextView scoreLevelText;
        private TextView scoreRankingText;

        private RadioGroup lineChooseGroup;
        private LineChartViewItem_w5_mode modeChart;
        private LineChartViewItem_w5_strength strengthChart;
        private LineChartViewItem_w5_temGear temGearChart;
    }
}
