/*
 * Binds D2 device history records to list rows that each have two faces. The text face shows the
 * order number, date, frequency range, strength, duration and a fixed score. The chart face shows
 * strength and frequency curves, toggled by a radio group. getView inflates a row once and caches
 * its views in a holder kept as the view's tag. On every bind it forces the row back to its text
 * face and strength chart, blanks old values, then fills them from the record at that position,
 * parsing the curves from JSON point arrays with Gson. flip swaps the two faces through a pair of
 * rotation animators.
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

import app.util.DateFormatUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_d2_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_smy_strength;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 功    能:历史记录中的D2设备适配器
 */

public class D2RecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is read directly on every call, with no copy, so the row count and
     * contents follow whatever that list holds.
     */
    private List<QueryRecordData> records;

    public D2RecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 实现item中正反面的旋转效果
     * item内的文字显示部分
     * item内的图片显示部分
     * 运行的时间 ms
     */
    private void flip(RelativeLayout frontView, RelativeLayout backView, final long time) {
        // 获取当前展示的View
        final RelativeLayout enterView;
        final RelativeLayout exitView;
        // The face that is not GONE is taken to be the one on screen, so one call turns text to
        // chart or chart to text. For example, text VISIBLE and chart GONE gives exit = text and
        // enter = chart.
        if (frontView.getVisibility() != View.GONE) {
            enterView = backView;
            exitView = frontView;
        } else {
            enterView = frontView;
            exitView = backView;
        }
        //获得两个动画
        final ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(enterView, "rotationY", -90f, 0f);
        ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(exitView, "rotationY", 0f, 90f);
        //设置时长
        exitAnimator.setDuration(time);
        enterAnimator.setDuration(time);
        // The swap waits for the exit turn to end: only then is the old face hidden, the enter
        // turn started and the new face shown, so the faces are not visible side by side during
        // the turn.
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exitView.setVisibility(View.GONE);
                enterAnimator.start();
                enterView.setVisibility(View.VISIBLE);
            }
        });
        exitAnimator.start();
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
        // The position doubles as the id, so an id does not follow its record if the list is
        // reordered or resized.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final D2ViewHolder holder;
        // The layout is inflated and its views looked up only for a new row; a recycled row takes
        // its holder back from the view's tag.
        if (convertView == null) {
            holder = new D2ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_d2, null);
            holder.textLayout = convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageLayout = convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textChangeButton = convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageChangeButton = convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequencyText = convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strengthText = convertView.findViewById(R.id.djm_record_tv_strength);
            holder.timeText = convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChoose = convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = convertView.findViewById(R.id.djm_record_linechartviewitem_smy_strength);
            holder.frequencyChart = convertView.findViewById(R.id.djm_record_linechartviewitem_d2_frequency);
            // A fresh row starts on its text face, the same state the bind step restores on
            // recycled rows.
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
            // Both buttons pass the same arguments; flip picks the direction from which face is
            // visible, and a duration of 0 swaps the faces without a visible turn.
            holder.textChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(holder.textLayout, holder.imageLayout, 0);
                }
            });
            holder.imageChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(holder.textLayout, holder.imageLayout, 0);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (D2ViewHolder) convertView.getTag();
        }
        try {
            // A recycled row can still be on its chart face from the record it showed before, so
            // it is flipped back before binding.
            if (holder.textLayout.getVisibility() == View.GONE) {
                flip(holder.textLayout, holder.imageLayout, 0);
            }
            // On a recycled row the listener set by an earlier bind is still attached, so if the
            // frequency chart was selected this check switches back to the strength chart. On a
            // freshly inflated row no listener exists yet, and the charts keep their layout
            // visibility.
            holder.lineChoose.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            // Because these views are blanked first, a failure later in the try leaves empty
            // fields rather than the previous record's values.
            holder.orderNumber.setText("");
            holder.dateText.setText("");
            holder.frequencyText.setText("");
            holder.strengthText.setText("");
            holder.timeText.setText("");

            // The strength curve is parsed from powerrecord as a JSON list of Points; a null or
            // empty string gives an empty list without calling Gson.
            String powerrecord = records.get(position).getPowerrecord();
            List<Points> strengthPoints;
            if (!TextUtils.isEmpty(powerrecord)) {
                strengthPoints = new Gson().fromJson(powerrecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                strengthPoints = new ArrayList<>();
            }
            holder.strengthChart.setData(strengthPoints);
            // The frequency chart is fed from the temperature record field, parsed the same way.
            String temperaturerecord = records.get(position).getTemperaturerecord();
            List<Points> frequencyPoints;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                frequencyPoints = new Gson().fromJson(temperaturerecord, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                frequencyPoints = new ArrayList<>();
            }
            holder.frequencyChart.setData(frequencyPoints);

            // The listener is replaced on every bind and only shows one chart while hiding the
            // other; any other checked id changes nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength://强度
                            holder.strengthChart.setVisibility(View.VISIBLE);
                            holder.frequencyChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency://频率
                            holder.strengthChart.setVisibility(View.GONE);
                            holder.frequencyChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);
            String date = records.get(position).getDate();
            // An empty date becomes "0" so Long.parseLong has a number to read; a non-numeric date
            // still throws, and the catch below skips every later field.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            holder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(date)));
            String temperature = records.get(position).getTemperature();
            if (TextUtils.isEmpty(temperature)) {
                temperature = "0";
            }
            // The frequency range is coded in the temperature field: 1 gives 496-1116Hz, 2 gives
            // 496-1645Hz, and anything else leaves the text blank. For example, an empty value
            // becomes "0", parses to 0 and shows nothing.
            int frequencyCode = Integer.parseInt(temperature);
            String frequencyText = "";
            if (1 == frequencyCode) {
                frequencyText = "496-1116Hz";
            } else if (2 == frequencyCode) {
                frequencyText = "496-1645Hz";
            }
            holder.frequencyText.setText(frequencyText);
            holder.strengthText.setText(records.get(position).getPower());
            String time = records.get(position).getTime();
            // This uses the same empty-to-"0" fallback as the date, so a missing duration is
            // formatted as 0.
            if (TextUtils.isEmpty(time)) {
                time = "0";
            }
            holder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));
            // The score, level and ranking are the same constants for every record and are not
            // read from the data.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    /**
     * Holds one row's looked-up views. textLayout and imageLayout are the faces flip swaps, and
     * lineChoose picks which of the two charts on the chart face is visible.
     */
    private class D2ViewHolder {
        private RelativeLayout textLayout;
        private RelativeLayout imageLayout;

        private ImageView textChangeButton;
        private ImageView imageChangeButton;

        private TextView orderNumber;
        private TextView dateText;
        private TextView frequencyText;
        private TextView strengthText;
        private TextView timeText;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;

        private RadioGroup lineChoose;
        private LineChartViewItem_smy_strength strengthChart;
        private LineChartViewItem_d2_frequency frequencyChart;
    }
}
