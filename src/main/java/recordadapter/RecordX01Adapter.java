/*
 * Shows each QueryRecordData as a row that flips between a text summary side and a chart side with
 * two line charts. getView inflates a row once and keeps its views in a holder on the tag. On
 * every call it returns the row to the text side and the strength chart, clears the charts and
 * texts, parses two JSON point series into the charts, and fills the order, date, mode list,
 * strength, duration and score texts. getModeText turns one mode code into a string resource for
 * that list, and flipViews toggles which side layout is visible.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_x01_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_x01_strength;
import com.google.gson.Gson;

import app.util.DateFormatUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecordX01Adapter extends BaseAdapter {
    private Context context;
    private List<QueryRecordData> records;

    public RecordX01Adapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 3D翻转动画
     */
    private void flipViews(RelativeLayout showView, RelativeLayout hideView, long duration) {
        // Whichever layout is not GONE becomes the one to hide, so each call toggles the sides:
        // the text side hides when it is visible, and it shows again when it is GONE.
        if (showView.getVisibility() != View.GONE) {
            RelativeLayout v = hideView;
            hideView = showView;
            showView = v;
        }
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView,
                "rotationY", -90, 0);
        final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hideView,
                "rotationY", 0, 90);
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout finalHideView = hideView;
        final RelativeLayout finalShowView = showView;
        // The incoming side starts turning only once the outgoing side's 0 to 90 degree turn ends,
        // and the visibility swap happens at that same point.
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


    /**
     * Codes 1 through 5 map to the resources numbered _02 through _06, so code 1 gives mode_02 and
     * code 5 gives mode_06. Any other code, 0 included, gives an empty string, which getView skips
     * when it joins the names.
     */
    private String getModeText(int position) {
        String text = "";
        switch (position) {
            case 1:
                text = context.getResources().getString(R.string.djm_x01_record_zxt_mode_02);
                break;
            case 2:
                text = context.getResources().getString(R.string.djm_x01_record_zxt_mode_03);
                break;
            case 3:
                text = context.getResources().getString(R.string.djm_x01_record_zxt_mode_04);
                break;
            case 4:
                text = context.getResources().getString(R.string.djm_x01_record_zxt_mode_05);
                break;
            case 5:
                text = context.getResources().getString(R.string.djm_x01_record_zxt_mode_06);
                break;
            default:
                break;
        }
        return text;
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
        RecordX01ViewHolder holder = null;
        if (convertView == null) {
            holder = new RecordX01ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x01, null);

            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = convertView.findViewById(R.id.djm_record_iv_image_show_change);

            holder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequencyText = (TextView) convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strengthText = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevelText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRankingText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = (LineChartViewItem_x01_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_x01_strength);
            holder.frequencyChart = (LineChartViewItem_x01_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_x01_frequency);

            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            // The flip listeners are set only at inflation and capture this holder, which stays
            // with this view through every reuse. Both buttons toggle the same pair of layouts.
            RecordX01ViewHolder finalHolder = holder;
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            holder = (RecordX01ViewHolder) convertView.getTag();
        }

        try {
            // A recycled row may have been left on the chart side, so it is flipped back and each
            // bind starts on the text side.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // check runs before this bind sets its listener. On a fresh row no listener reacts, so
            // chart visibility stays as the layout defines it. On a recycled row, the earlier
            // bind's listener, which targets this same holder, shows the strength chart. If the
            // group is already on strength, no change fires.
            holder.lineChooseGroup.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.orderNumberText.setText("");
            holder.dateText.setText("");
            holder.frequencyText.setText("");
            holder.strengthText.setText("");
            holder.timeText.setText("");

            // Unlike the W5 adapter, bad JSON here throws to the outer catch, so the order, date,
            // mode and time fields are left empty.
            String powerData = records.get(position).getPowerrecord();
            List<Points> powers;
            if (!TextUtils.isEmpty(powerData)) {
                // Gson reads the string as a JSON array into a List of Points. A null or empty
                // string skips parsing and gives an empty list.
                powers = new Gson().fromJson(powerData, new TypeToken<List<Points>>(){}.getType());
            } else {
                powers = new ArrayList<>();
            }

            holder.strengthChart.setData(powers);

            // The frequency chart is fed from the record's temperature-record series.
            String frequencyData = records.get(position).getTemperaturerecord();
            List<Points> frequencys;
            if (!TextUtils.isEmpty(frequencyData)) {
                frequencys = new Gson().fromJson(frequencyData, new TypeToken<List<Points>>(){}.getType());
            } else {
                frequencys = new ArrayList<>();
            }
            holder.frequencyChart.setData(frequencys);

            RecordX01ViewHolder finalHolder = holder;
            // Each bind replaces the previous listener. The strength and frequency ids each show
            // their own chart and hide the other, and any other id changes nothing.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            finalHolder.strengthChart.setVisibility(View.VISIBLE);
                            finalHolder.frequencyChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            finalHolder.strengthChart.setVisibility(View.GONE);
                            finalHolder.frequencyChart.setVisibility(View.VISIBLE);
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
            // outer catch, so the mode, strength and time fields stay cleared.
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            holder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(dateStr)));

            // The temperature field is parsed as a JSON array of integers, and each integer is
            // treated as a mode code for getModeText.
            String modes = records.get(position).getTemperature();
            List<Integer> temperatures;
            if (!TextUtils.isEmpty(modes)) {
                temperatures = new Gson().fromJson(modes, new TypeToken<List<Integer>>(){}.getType());
            } else {
                temperatures = new ArrayList<>();
            }

            StringBuilder textStr = new StringBuilder();
            // With a non-empty list whose codes all give "", no "、" is appended and the text
            // stays empty.
            if (!temperatures.isEmpty()) {
                for (int i = 0; i < temperatures.size(); i++) {
                    Integer integer = temperatures.get(i);
                    // Each element is unboxed into getModeText's int parameter, so a null element
                    // throws a NullPointerException to the outer catch.
                    String modeStr = getModeText(integer);
                    if (!TextUtils.isEmpty(modeStr)) {
                        textStr.append(modeStr);
                        textStr.append("、");
                    }
                }
                if (textStr.length() > 0) {
                    // Every appended name ends with "、", so cutting at the last one removes only
                    // the trailing separator. For example, codes [1, 9, 3] build
                    // "<mode_02>、<mode_04>、" because 9 is skipped, and the trim leaves
                    // "<mode_02>、<mode_04>".
                    textStr = new StringBuilder(textStr.substring(0, textStr.lastIndexOf("、")));
                }
            }
            holder.frequencyText.setText(textStr.toString());

            String strength = records.get(position).getPower();
            // Power is shown exactly as stored, with no unit and no default for an empty value.
            holder.strengthText.setText(strength);


            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            // The duration is parsed as a long, using 0 when the value is empty, and a non-numeric
            // value throws to the outer catch.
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
     * Holds the row's views: both flip layouts and their buttons, eight text fields, the chart
     * switch group and the two charts. Because it is kept in the tag, findViewById runs once per
     * inflated row.
     */
    private class RecordX01ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;

        private TextView orderNumberText;
        private TextView dateText;
        private TextView frequencyText;
        private TextView strengthText;
        private TextView timeText;
        private TextView scoreValueText;
        private TextView scoreLevelText;
        private TextView scoreRankingText;

        private RadioGroup lineChooseGroup;
        private LineChartViewItem_x01_strength strengthChart;
        private LineChartViewItem_x01_frequency frequencyChart;

    }
}
