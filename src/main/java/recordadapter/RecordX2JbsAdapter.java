/*
 * Supplies one list row per QueryRecordData record and reuses inflated rows through a ViewHolder
 * stored in each row's tag. Each row flips between a text side and a chart side by rotating them
 * around the Y axis. Before binding, getView puts a reused row on its text side, clears all three
 * charts and the record-dependent texts, and selects the strength chart. It then parses three JSON
 * point series and fills the text fields, turning frequency into text with an Hz suffix and mode
 * codes into string resources. Any exception, including bad JSON, stops binding at that step, and
 * the row is returned with the cleared values for every field not yet reached.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_x2jbs_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_x2jbs_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_x2jbs_strength;
import com.google.gson.Gson;

import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list it is given and indexes it directly with each row position.
 */
public class RecordX2JbsAdapter extends BaseAdapter {


    /**
     * Used to inflate rows and to resolve string resources while binding.
     */
    private Context context;
    private List<QueryRecordData> records;

    public RecordX2JbsAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }


    /**
     * Rotates whichever of the two layouts is visible out and the other in, so the current
     * visibility, not the argument order, decides the direction. Example: with the chart side
     * GONE, the swap makes showView the text side. The text side turns from 0 to 90 degrees and is
     * set GONE, then the chart side is made VISIBLE and turns from -90 to 0.
     */
    private void flipViews(RelativeLayout hideView, RelativeLayout showView, long animationTime) {
        // Swap so that the currently visible layout is the one rotated out.
        if (hideView.getVisibility() != View.GONE) {
            RelativeLayout temp = showView;
            showView = hideView;
            hideView = temp;
        }
        final ObjectAnimator showAnimator, hideAnimator;
        // After the swap, hideView is the incoming layout, so showAnimator drives it from edge-on
        // to facing the viewer.
        showAnimator = ObjectAnimator.ofFloat(hideView, "rotationY", new float[]{-90f, 0f});
        hideAnimator = ObjectAnimator.ofFloat(showView, "rotationY", new float[]{0f, 90f});
        hideAnimator.setDuration(animationTime);
        showAnimator.setDuration(animationTime);
        // Final copies are needed because the listener cannot capture the reassigned parameters.
        final RelativeLayout outgoingView = showView;
        final RelativeLayout incomingView = hideView;
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Hiding the outgoing side before showing the incoming one keeps the two sides
                // from being visible together during this flip.
                outgoingView.setVisibility(View.GONE);
                showAnimator.start();
                incomingView.setVisibility(View.VISIBLE);

            }
        });
        // Only the outgoing rotation starts here. The incoming one starts from the listener when
        // the outgoing one ends, so a full flip takes twice animationTime.
        hideAnimator.start();


    }

    @Override
    public int getCount() {
        // A null list is treated as empty and gives no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout, looks up each view once, starts on the text side and
        // wires both flip buttons. A reused row takes its holder from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x2_jbs, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumberText = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.dateText = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.frequencyText = (TextView) convertView.findViewById(R.id.djm_record_tv_frequency);
            holder.strengthText = (TextView) convertView.findViewById(R.id.djm_record_tv_strength);
            holder.modeText = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.timeText = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValueText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevelText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRankingText = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.lineChooseGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.strengthChart = (LineChartViewItem_x2jbs_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_strength);
            holder.frequencyChart = (LineChartViewItem_x2jbs_frequency) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_frequency);
            holder.modeChart = (LineChartViewItem_x2jbs_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_jbs_mode);
            // Sets the starting side in code instead of relying on the layout file.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            final ViewHolder holderRef = holder;
            // Both buttons pass the same pair to flipViews, which chooses the direction by
            // visibility, so either button toggles the row. These listeners are set once per
            // inflated view and keep pointing at its holder.
            holder.textShowChangeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flipViews(holderRef.textShowLayout, holderRef.imageShowLayout, 0);

                }
            });
            holder.imageShowChangeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flipViews(holderRef.textShowLayout, holderRef.imageShowLayout, 0);

                }
            });


            // The tag lets later calls for this view reach its child views without calling
            // findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 操作数据
         */
        try {
            // A reused row may have been left on the chart side by its previous record, so it is
            // flipped back here and each row starts on its text side.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flipViews(holder.textShowLayout, holder.imageShowLayout, 0);
            }
            // Strength is the default chart. The listener attached by an earlier bind of this row,
            // if any, is still present and reacts to this check. A freshly inflated row has none
            // yet.
            holder.lineChooseGroup.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            holder.strengthChart.setData(new ArrayList<Points>());
            holder.frequencyChart.setData(new ArrayList<Points>());
            holder.modeChart.setData(new ArrayList<Points>());
            holder.orderNumberText.setText("");
            holder.dateText.setText("");
            holder.frequencyText.setText("");
            holder.strengthText.setText("");
            holder.modeText.setText("");
            holder.timeText.setText("");

            // There is no per-series try here, so malformed JSON in one series aborts the rest of
            // the row binding through the outer catch, which leaves it empty.
            String strengthjson = records.get(position).getPowerrecord();
            List<Points> strengthPointslist;
            // A null or empty series gives an empty list. A fresh Gson is built for each series.
            if (!TextUtils.isEmpty(strengthjson)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the List<Points> element type, so Gson
                // builds Points objects.
                strengthPointslist = gson.fromJson(strengthjson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                strengthPointslist = new ArrayList<>();
            }
            holder.strengthChart.setData(strengthPointslist);

            // The frequency chart is fed from the temperature record series.
            String frequencyjson = records.get(position).getTemperaturerecord();
            List<Points> frequencyPointslist;
            if (!TextUtils.isEmpty(frequencyjson)) {
                Gson gson = new Gson();
                frequencyPointslist = gson.fromJson(frequencyjson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                frequencyPointslist = new ArrayList<>();
            }
            holder.frequencyChart.setData(frequencyPointslist);

            // The mode chart is fed from the general record series.
            String modejson = records.get(position).getRecord();
            List<Points> modePointslist;
            if (!TextUtils.isEmpty(modejson)) {
                Gson gson = new Gson();
                modePointslist = gson.fromJson(modejson, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                modePointslist = new ArrayList<>();
            }
            holder.modeChart.setData(modePointslist);


            final ViewHolder holderRef = holder;
            // Each known radio id shows one chart and hides the other two. The switch has no
            // default, so other ids change nothing. The listener is replaced on every bind but
            // refers only to the holder.
            holder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            holderRef.strengthChart.setVisibility(View.VISIBLE);
                            holderRef.frequencyChart.setVisibility(View.GONE);
                            holderRef.modeChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_frequency:
                            holderRef.strengthChart.setVisibility(View.GONE);
                            holderRef.frequencyChart.setVisibility(View.VISIBLE);
                            holderRef.modeChart.setVisibility(View.GONE);

                            break;
                        case R.id.djm_record_rb_mode:
                            holderRef.strengthChart.setVisibility(View.GONE);
                            holderRef.frequencyChart.setVisibility(View.GONE);
                            holderRef.modeChart.setVisibility(View.VISIBLE);

                            break;
                    }
                }

            });

            // Joins the resource prefix with the verification value. A null value appears as the
            // text "null" through concatenation.
            String orderNumberString = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumberText.setText(orderNumberString);

            // An empty date becomes "0", so formatDate receives 0. A non-numeric date throws into
            // the outer catch, and the later fields stay at their cleared values.
            String dateString = records.get(position).getDate();
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            String date = DateFormatUtils.formatDate(Long.parseLong(dateString));
            holder.dateText.setText(date);
            // Frequency is taken from the temperature field. For example, "50" is shown as "50Hz",
            // and an empty value stays empty with no suffix.
            String frequency = records.get(position).getTemperature();
            if (TextUtils.isEmpty(frequency)) {
                frequency = "";
            } else {
                frequency = frequency + "Hz";
            }
            holder.frequencyText.setText(frequency);

            // An empty strength stays empty here, where the other record adapter shows "0".
            String strengthString = records.get(position).getPower();
            if (TextUtils.isEmpty(strengthString)) {
                strengthString = "";
            }
            holder.strengthText.setText(strengthString);

            String modeString = records.get(position).getMode();
            String modeStr = "";
            // An empty mode shows empty text without parsing. Code 1 and codes 11 to 14 map to
            // string resources. Any other number is shown as its raw text, so "5" shows "5".
            // Non-numeric text throws NumberFormatException into the outer catch, which leaves the
            // mode and time fields empty.
            if (!TextUtils.isEmpty(modeString)) {
                int modeInt = Integer.parseInt(modeString);
                switch (modeInt) {
                    case 1:
                        modeStr = context.getString(R.string.djm_jbs_operation_text_customize_operations);
                        break;
                    case 11:
                        modeStr = context.getString(R.string.Cervical_spondylosis);
                        break;
                    case 12:
                        modeStr = context.getString(R.string.Frozen_shoulder);
                        break;
                    case 13:
                        modeStr = context.getString(R.string.Wealthy_bag);
                        break;
                    case 14:
                        modeStr = context.getString(R.string.Shoulder_and_neck_care);
                        break;
                    default:
                        modeStr = modeString;
                        break;
                }
            }
            holder.modeText.setText(modeStr);

            String timeString = records.get(position).getTime();
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            // The time is parsed as a long and formatted by formatDurationHms, with 0 used when it
            // is empty.
            String time = DateFormatUtils.formatDurationHms(Long.parseLong(timeString));
            holder.timeText.setText(time);

            // These score texts are fixed and are not cleared before binding, so every row shows
            // the same values.
            holder.scoreValueText.setText("99");
            holder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding only sets their content.
     */
    private class ViewHolder {
        /**
         * imageShowLayout is the chart side and textShowLayout is the text side. After a flip
         * completes, only one of them is visible.
         */
        private RelativeLayout imageShowLayout;
        private RelativeLayout textShowLayout;
        private ImageView textShowChangeButton;
        private ImageView imageShowChangeButton;
        /**
         * 内容部分
         */
        private TextView orderNumberText;
        private TextView dateText;
        private TextView frequencyText;
        private TextView strengthText;
        private TextView modeText;
        private TextView timeText;
        private TextView scoreValueText;
        private TextView scoreLevelText;
        private TextView scoreRankingText;

        /**
         * The radio group decides which of the three charts below is visible.
         */
        private RadioGroup lineChooseGroup;
        private LineChartViewItem_x2jbs_strength strengthChart;
        private LineChartViewItem_x2jbs_frequency frequencyChart;
        private LineChartViewItem_x2jbs_mode modeChart;
    }


}
