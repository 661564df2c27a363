/*
 * Binds a list of QueryRecordData into reusable list rows that each have two faces: a text face
 * with order number, date, mode, power, gear, duration and score texts, and a chart face with four
 * line charts, one shown at a time through a RadioGroup. getView inflates a row only when none is
 * recycled and caches its child views in a ViewHolderMultiChart kept as the view tag. On every
 * bind it turns the row back to its text face, parses four JSON point series with Gson into the
 * charts and fills the text fields. flip turns between the two faces with a rotationY animation
 * and works out the direction from which face is currently visible, so both flip buttons make the
 * same call.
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
import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.widget.LineChartViewItem_dhl03_1_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_w1_temperature;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class RecordListAdapterMultiChart extends BaseAdapter {
    /**
     * Backing list, held by reference; getCount, getItem and every getView bind read it directly,
     * so each position must be in range for this same list.
     */
    private List<QueryRecordData> records;
    /**
     * Used to inflate row layouts and to load string resources while binding.
     */
    private Context context;

    public RecordListAdapterMultiChart(Context context, List<QueryRecordData> records){
        this.context = context;
        this.records = records;
    }

    /**
     * 切换显示内容的方法
     */
    private void flip(RelativeLayout  hidden, RelativeLayout shown, long duration) {
        // Callers always pass the text face first and the chart face second; if the first is
        // already GONE the roles are swapped, so the face that is currently visible is always the
        // one that turns away. Example: text visible and chart GONE turns text out and chart in;
        // the same call made again finds text GONE and reverses.
        if (hidden.getVisibility() == View.GONE) {
            RelativeLayout swap = shown;
            shown = hidden;
            hidden = swap;
        }

        // The outgoing face turns from 0 to 90 degrees, edge-on, and the incoming face starts at
        // -90 and turns back to 0, so together they make one continuous half-turn.
        final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(hidden, "rotationY", 0.0f, 90.0f);
        final ObjectAnimator showAnim = ObjectAnimator.ofFloat(shown, "rotationY", -90.0f, 0.0f);

        // Both halves use the same duration; every caller in this adapter passes 0, so the turn is
        // effectively instant.
        hideAnim.setDuration(duration);
        showAnim.setDuration(duration);

        // Final copies are needed because the parameters may have been reassigned by the swap, and
        // the anonymous listener can only capture effectively final locals.
        final RelativeLayout toHide = hidden;
        final RelativeLayout toShow = shown;
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only once the outgoing half ends, so the incoming face
                // becomes visible while the outgoing face is already GONE, and the two faces are
                // not shown at the same time.
                toHide.setVisibility(View.GONE);
                showAnim.start();
                toShow.setVisibility(View.VISIBLE);
            }
        });

        // Only the hide animation is started here; the show animation is chained from its end
        // callback.
        hideAnim.start();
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
        // Ids are plain positions, so an item's id changes whenever entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderMultiChart viewHolder = null;
        // Views are built only when there is no recycled row; the holder made here stays attached
        // as the tag and is reused for every later record bound into this view.
        if (null == convertView) {
            viewHolder = new ViewHolderMultiChart();

            // Inflated without a parent, so no parent layout params are generated for the row
            // root.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_jindongli, null);

            viewHolder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);

            viewHolder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);

            viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);

            viewHolder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            viewHolder.power = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            viewHolder.gear = (TextView) convertView.findViewById(R.id.djm_record_tv_gear);
            viewHolder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            viewHolder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            viewHolder.lineChoose = (RadioGroup)convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.modeChart = (LineChartViewItem_dhl03_1_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_dhl03_1_mode);
            viewHolder.strengthChart = (LineChartViewItem_w1_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_strength);
            viewHolder.frequencyChart = (LineChartViewItem_w1_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_frequency);
            viewHolder.temperatureChart = (LineChartViewItem_w1_temperature) convertView.findViewById(R.id.djm_record_linechartviewitem_w1_temperature);

            // New rows start on the text face; flip needs exactly one of the two faces to be GONE
            // to pick a direction.
            viewHolder.textShowLayout.setVisibility(View.VISIBLE);
            viewHolder.imageShowLayout.setVisibility(View.GONE);

            // Both click listeners capture the holder, not a position, so they stay valid after
            // the view is recycled for another record, and they make the same flip call because
            // flip picks the direction itself.
            final ViewHolderMultiChart h = viewHolder;
            viewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(h.textShowLayout, h.imageShowLayout, 0);
                }
            });

            viewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(h.textShowLayout, h.imageShowLayout, 0);
                }
            });

            convertView.setTag(viewHolder);
        }else{
            // The cast assumes every convertView passed in was created by this adapter's inflation
            // branch.
            viewHolder = (ViewHolderMultiChart) convertView.getTag();
        }

        try {
            // A recycled row may have been left on its chart face; flipping back here makes every
            // bound row open on the text face.
            if (viewHolder.textShowLayout.getVisibility() == View.GONE) {
                flip(viewHolder.textShowLayout, viewHolder.imageShowLayout, 0);
            }

            // Selects the mode chart by default. This runs before the listener below is set, so on
            // a recycled row it reaches the listener from the previous bind (same holder), while
            // on a new row there is no listener yet and chart visibility stays as inflated.
            viewHolder.lineChoose.check(R.id.djm_record_rb_mode);
            List<Points> mode = null;
            // Each series has its own try block so malformed JSON in one series empties that chart
            // without stopping the others or the text fields from binding. Only
            // JsonSyntaxException is caught here; anything else goes to the outer catch.
            try {

                // A null or empty series string gives an empty list, so the chart is cleared
                // rather than keeping a recycled row's data.
                String modeString = records.get(position).getProgram();
                if (TextUtils.isEmpty(modeString)) {
                    mode = new ArrayList<Points>();
                } else {
                    // The anonymous TypeToken subclass keeps the generic List<Points> type, so
                    // Gson builds Points objects rather than untyped maps.
                    mode = new Gson().fromJson(modeString, new TypeToken<List<Points>>() {
                    }.getType());
                }
                viewHolder.modeChart.setData(mode);
            } catch (JsonSyntaxException e) {
                viewHolder.modeChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            List<Points> strength = null;
            try {
                // The strength chart is fed from the power record field, with the same
                // empty-string and parse-failure handling as the mode chart.
                String strengthString = records.get(position).getPowerrecord();
                if (TextUtils.isEmpty(strengthString)) {
                    strength = new ArrayList<Points>();
                } else {
                    strength = new Gson().fromJson(strengthString, new TypeToken<List<Points>>() {
                    }.getType());
                }
                viewHolder.strengthChart.setData(strength);
            } catch (JsonSyntaxException e) {
                viewHolder.strengthChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            List<Points> frequency = null;
            try {
                // The frequency chart is fed from the pressure record field.
                String frequencyString = records.get(position).getPressurerecord();
                if (TextUtils.isEmpty(frequencyString)) {
                    frequency = new ArrayList<Points>();
                } else {
                    frequency = new Gson().fromJson(frequencyString, new TypeToken<List<Points>>() {
                    }.getType());
                }
                viewHolder.frequencyChart.setData(frequency);
            } catch (JsonSyntaxException e) {
                viewHolder.frequencyChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            List<Points> temperature = null;
            try {
                String temperatureString = records.get(position).getTemperaturerecord();
                if (TextUtils.isEmpty(temperatureString)) {
                    temperature = new ArrayList<Points>();
                } else {
                    temperature = new Gson().fromJson(temperatureString, new TypeToken<List<Points>>() {
                    }.getType());
                }
                viewHolder.temperatureChart.setData(temperature);
            } catch (JsonSyntaxException e) {
                viewHolder.temperatureChart.setData(new ArrayList<Points>());
                e.printStackTrace();
            }

            final ViewHolderMultiChart h = viewHolder;
            // Set on every bind, so it replaces the listener from the previous record on this
            // RadioGroup; each branch shows one of the four charts and hides the other three.
            viewHolder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id that matches none of the four buttons leaves visibility unchanged.
                    switch(checkedId){
                        case R.id.djm_record_rb_mode:
                            h.modeChart.setVisibility(View.VISIBLE);
                            h.strengthChart.setVisibility(View.GONE);
                            h.frequencyChart.setVisibility(View.GONE);
                            h.temperatureChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_strength:
                            h.modeChart.setVisibility(View.GONE);
                            h.strengthChart.setVisibility(View.VISIBLE);
                            h.frequencyChart.setVisibility(View.GONE);
                            h.temperatureChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_frequency:
                            h.modeChart.setVisibility(View.GONE);
                            h.strengthChart.setVisibility(View.GONE);
                            h.frequencyChart.setVisibility(View.VISIBLE);
                            h.temperatureChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_temperature:
                            h.modeChart.setVisibility(View.GONE);
                            h.strengthChart.setVisibility(View.GONE);
                            h.frequencyChart.setVisibility(View.GONE);
                            h.temperatureChart.setVisibility(View.VISIBLE);

                            break;
                    }
                }
            });

            // The order text is the localized prefix resource followed directly by the record's
            // verification value.
            String orderNumberStringOld = context.getString(R.string.Order_No_mao_hao);
            String orderNumberStringCur = records.get(position).getVerification();

            String orderNumberString = orderNumberStringOld + orderNumberStringCur;
            viewHolder.orderNumber.setText(orderNumberString);

            String dateString = records.get(position).getDate();
            // A missing date falls back to 0 before parsing; a value that is not a decimal long
            // throws NumberFormatException, which the outer catch takes, so the later text fields
            // keep what the view showed before.
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            long dateLong = Long.parseLong(dateString);
            viewHolder.date.setText(DateFormatUtils.formatDate(dateLong));

            String modeString = records.get(position).getMode();
            LogUtil.infoDetail("TAG", "modeString = " + modeString);
            if (TextUtils.isEmpty(modeString)) {
                modeString = "0";
            }
            int intMode = Integer.parseInt(modeString);
            // Mode numbers map to text: 1 to 3 use string resources, 4 to 8 use fixed English
            // labels, and any other number, including the fallback 0, gives an empty label.
            // Example: "5" shows Mode 5, "9" shows nothing.
            String modeStringFinal = "";
            if (1 == intMode) {
                modeStringFinal = context.getString(R.string.djm_fragment_aperation_mode_01);
            } else if (2 == intMode) {
                modeStringFinal = context.getString(R.string.djm_fragment_aperation_mode_02);
            } else if (3 == intMode) {
                modeStringFinal = context.getString(R.string.djm_fragment_aperation_mode_03);
            }else if (4 == intMode) {
                modeStringFinal = "Mode 4";
            }else if (5 == intMode) {
                modeStringFinal = "Mode 5";
            }else if (6 == intMode) {
                modeStringFinal = "Mode 6";
            }else if (7 == intMode) {
                modeStringFinal = "Mode 7";
            }else if (8 == intMode) {
                modeStringFinal = "Mode 8";
            }
            viewHolder.mode.setText(modeStringFinal);

            String powerString = records.get(position).getPower();
            // Power is shown as a percentage: "45" becomes 45%, and an empty value becomes 0%.
            if (TextUtils.isEmpty(powerString)) {
                powerString = "0%";
            } else {
                powerString = powerString + "%";
            }
            viewHolder.power.setText(powerString);

            String gearString = records.get(position).getLevel();
            if (TextUtils.isEmpty(gearString)) {
                gearString = "0";
            }
            viewHolder.gear.setText(gearString);

            String timeString = records.get(position).getTime();
            // An empty duration falls back to 0 before it is parsed as a long and passed to
            // formatDurationHms.
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            long timeLong = Long.parseLong(timeString);
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(timeLong));

            // Score value, level and ranking are fixed texts, the same for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Any failure outside the per-series blocks, such as a number parse error, is only
            // printed, and the row is still returned with whatever was bound before the throw.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once for each inflated row; there is one
     * instance for each row view, stored as its tag.
     */
    private class ViewHolderMultiChart {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;

        private ImageView textShowChange;
        private ImageView imageShowChange;

        private TextView orderNumber;
        private TextView date;

        private TextView mode;
        private TextView power;
        private TextView gear;
        private TextView time;

        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        private LineChartViewItem_dhl03_1_mode modeChart;
        private LineChartViewItem_w1_strength strengthChart;
        private LineChartViewItem_w1_frequency frequencyChart;
        private LineChartViewItem_w1_temperature temperatureChart;
    }
}
