/*
 * Fills list rows from QueryRecordData records, where each row shows either a text layer with
 * order number, date, mode, strength, duration and fixed scores, or a chart layer with power and
 * project charts chosen by a RadioGroup. The row is inflated from the zyfsy layout only once, and
 * its views are cached in a ZyfsyViewHolder on its tag. Every getView call puts the row back on
 * its text layer, clears it and binds the record at that position, while the change buttons call
 * flip to swap layers.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_zyfsy_project;
import com.dj.djmshare.ui.widget.LineChartView_rld_power;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

/**
 * Description:记录列表的适配器，每项可在文字层与图表层之间翻转
 */
public class K16RecordAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied; getCount, getItem and getView all read this one list,
     * so edits the caller makes are seen on their next read.
     */
    private List<QueryRecordData> records;
    private Context context;

    public K16RecordAdapter(Context context, List<QueryRecordData> records) {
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
        // Using the position as the id means an id names a slot, not a record, and refers to
        // another record after the list is reordered.
        return position;
    }

    /**
     * Creates or recycles a row: a null convertView is inflated and wired once below, while a
     * reused row still shows the last record bound to it and only has its holder taken from the
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZyfsyViewHolder vh;
        if (convertView == null) {
            vh = new ZyfsyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_zyfsy, null);
            vh.textContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            vh.imageContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);

            vh.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            vh.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);

            vh.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            vh.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            vh.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            vh.strength = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            vh.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            vh.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            vh.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            vh.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            vh.lineChoice = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            vh.powerChart = (LineChartView_rld_power) convertView.findViewById(R.id.djm_record_linechartview_rld_power);
            vh.projectChart = (LineChartViewItem_zyfsy_project) convertView.findViewById(R.id.djm_record_linechartview_zyfsy_project);

            // A fresh row opens on the text layer with the chart layer GONE, which is the state
            // flip reads to pick its direction.
            vh.textContainer.setVisibility(View.VISIBLE);
            vh.imageContainer.setVisibility(View.GONE);

            // The final copy lets the listeners capture the holder; since they are attached only
            // here, they remain tied to this row for every record it shows later.
            final ZyfsyViewHolder finalViewHolder = vh;
            vh.textChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons pass the layers in one order; flip checks the current
                    // visibility, so either click shows whichever layer is hidden.
                    flip(finalViewHolder.textContainer, finalViewHolder.imageContainer, 0);
                }
            });
            vh.imageChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalViewHolder.textContainer, finalViewHolder.imageContainer, 0);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ZyfsyViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as malformed JSON or a non-numeric date, is printed.
        // The row is still returned with the fields set before the failure, and fields after it
        // are left cleared.
        try {
            //设置文字显示层的可见
            if (vh.textContainer.getVisibility() == View.GONE)
                flip(vh.textContainer, vh.imageContainer, 0);
            //设置默认线条选择按钮
            vh.lineChoice.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            vh.powerChart.setShowItemData(new ArrayList<Points>());
            vh.projectChart.setData(new ArrayList<Points>());
            vh.orderNumber.setText("");
            vh.date.setText("");
            vh.mode.setText("");
            vh.strength.setText("");
            vh.time.setText("");

            //数据回填
            List<Points> powerList = new ArrayList<>();
            // The power chart's points are parsed from the power-record string as a JSON list of
            // Points; a null or empty string leaves the chart empty.
            String pressure = records.get(position).getPowerrecord();
            if (!TextUtils.isEmpty(pressure))
                powerList = (new Gson()).fromJson(pressure, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            vh.powerChart.setShowItemData(powerList);

            List<Points> projectList = new ArrayList<>();
            // The project chart gets its points from the record string, parsed the same way.
            String treat = records.get(position).getRecord();
            if (!TextUtils.isEmpty(treat))
                projectList = (new Gson()).fromJson(treat, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            vh.projectChart.setData(projectList);
            final ZyfsyViewHolder finalViewHolder = vh;
            // Set anew on every bind, this listener shows exactly one chart for each checked
            // button. The check above happens before it is set, so a newly inflated row gets no
            // callback there, while a reused row's previous listener, tied to the same holder,
            // handles it.
            vh.lineChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_power:
                            finalViewHolder.powerChart.setVisibility(View.VISIBLE);
                            finalViewHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            finalViewHolder.powerChart.setVisibility(View.GONE);
                            finalViewHolder.projectChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            vh.orderNumber.setText(orderNumber);
            String time = records.get(position).getDate();
            // A null or empty date is replaced by "0", so formatDate receives 0 instead of
            // parseLong failing; other non-numeric text still throws.
            if (TextUtils.isEmpty(time)) time = "0";
            vh.date.setText(DateFormatUtils.formatDate(Long.parseLong(time)));
            // A null or empty mode clears the mode text. Codes "1" to "4" map to named modes, and
            // any other value shows custom.
            if (records.get(position).getMode() != null && !records.get(position).getMode().equals("")) {
                String mode = records.get(position).getMode();
                if (mode.equals("1"))
                    vh.mode.setText(R.string.v_face_shaping);
                else if (mode.equals("2"))
                    vh.mode.setText(R.string.collagen_regeneration);
                else if (mode.equals("3"))
                    vh.mode.setText(R.string.curve_carving);
                else if (mode.equals("4"))
                    vh.mode.setText(R.string.fat_burning);
                else
                    vh.mode.setText(R.string.custom);
            } else {
                vh.mode.setText("");
            }
            // A "w" is appended to the power value, so a power of 45 reads "45w".
            vh.strength.setText(records.get(position).getPower() + "w");
            time = records.get(position).getTime();
            // The duration follows the date's empty-to-"0" rule and is formatted by
            // formatDurationHms.
            if (TextUtils.isEmpty(time)) time = "0";
            vh.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //得分、等级和排名为固定值
            vh.scoreValue.setText("99");
            vh.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            vh.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    //当前可见的一层翻转隐藏，另一层翻转显示
    private void flip(RelativeLayout showView, RelativeLayout hiddenView, long duration) {

        // Callers here always pass the text layer first, so the direction is decided here: a first
        // argument that is not GONE swaps into the hidden role. For example, text VISIBLE and
        // image GONE become hiddenView text and showView image; text turns from 0 to 90 degrees,
        // image from -90 to 0.
        if (showView.getVisibility() != View.GONE) {
            RelativeLayout view = hiddenView;
            hiddenView = showView;
            showView = view;
        }

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hiddenView, "rotationY", 0f, 90f);
        // The duration applies to each half; all callers pass 0, so each half jumps straight to
        // its end angle.
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout hideTarget = hiddenView;
        final RelativeLayout showTarget = showView;
        // The show half and both visibility changes wait for the hide half to end, so they run
        // after it, not alongside it.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Using GONE instead of INVISIBLE matters, because the next flip and getView test
                // for GONE to decide the direction.
                hideTarget.setVisibility(View.GONE);
                showAnimator.start();
                showTarget.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator.start();
    }

    /**
     * Exactly one holder per inflated row, stored in its tag, caching the row's views so rebinding
     * skips view lookup.
     */
    private class ZyfsyViewHolder {
        /**
         * The two layers flip switches between; getView and flip leave one VISIBLE and the other
         * GONE.
         */
        private RelativeLayout textContainer;
        private RelativeLayout imageContainer;

        private ImageView textChangeButton;
        private ImageView imageChangeButton;

        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView strength;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;

        private RadioGroup lineChoice;
        private LineChartView_rld_power powerChart;
        private LineChartViewItem_zyfsy_project projectChart;
    }
}
