/*
 * Shows each record as a row with two faces: a text face with the order number, date, operation
 * mode, project, level and duration, and a chart face with four charts, one visible at a time.
 * getView inflates a row only for a new view, caches its views in a holder stored as the view tag,
 * and wires both switch icons to flip, which swaps the faces by rotating about the Y axis. Each
 * bind returns the row to the text face, clears it and parses four JSON point arrays from the
 * record into the charts. It then picks the starting chart from the vacuo value and installs a
 * radio listener that switches charts.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_flow;
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_project;
import com.dj.djmshare.ui.widget.LineChartViewItem_k9_strength;
import com.google.gson.Gson;

import app.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class X07RecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, read again on every getCount, getItem and getView call.
     */
    private List<QueryRecordData> records;


    public X07RecordAdapter(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Views of one row. The radio group and the four charts make up the chart face, and the radio
     * group's checked button decides which chart is visible.
     */
    private class X07ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        private TextView flow;
        private TextView project;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup radioGroup;
        private LineChartViewItem_cww_flow flowChart;
        private LineChartViewItem_cww_project projectChart;
        private LineChartViewItem_k9_strength strength3mChart;
        private LineChartViewItem_k9_strength strength10mChart;
    }

    /**
     * The face to hide is chosen by the text face's visibility: if it is not GONE, the text face
     * turns out and the chart face turns in, else the reverse. The outgoing face rotates from 0 to
     * 90 degrees and ends edge-on, and the incoming face rotates from -90 to 0. Every caller here
     * passes a duration of 0.
     */
    private void flip(final RelativeLayout textShowLayout, final RelativeLayout imageShowLayout, long during) {
        final RelativeLayout hideView;
        final RelativeLayout showView;
        if (textShowLayout.getVisibility() != View.GONE) {
            hideView = textShowLayout;
            showView = imageShowLayout;
        } else {
            hideView = imageShowLayout;
            showView = textShowLayout;
        }
        final ObjectAnimator animatorIn = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        final ObjectAnimator animatorOut = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);

        animatorOut.setDuration(during);
        animatorIn.setDuration(during);
        // The incoming rotation starts only after the outgoing face has finished and been set
        // GONE, so at most one face is visible at a time.
        animatorOut.addListener(new AnimatorListenerAdapter() { //数据隐藏
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                animatorIn.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        animatorOut.start();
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
        // Ids are positions, so they shift whenever records before an item change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        X07ViewHolder holder;
        if (convertView == null) {
            holder = new X07ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_x07, null);
            holder.textShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            holder.imageShowLayout = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            holder.textShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            holder.imageShowChange = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            holder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            holder.mode = (TextView) convertView.findViewById(R.id.djm_record_tv_mode);
            holder.flow = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
            holder.project = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
            holder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            holder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            holder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            holder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);
            holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.flowChart = (LineChartViewItem_cww_flow) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
            holder.projectChart = (LineChartViewItem_cww_project) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_project);
            holder.strength3mChart = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength3m);
            holder.strength10mChart = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength10m);

            // A newly inflated row starts on the text face, which is the state flip reads to pick
            // its direction.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);
            // Both listeners capture this holder rather than a position, so they keep flipping
            // this view's own faces after it is rebound; they are set only once for each inflated
            // view.
            final X07ViewHolder finalHolder = holder;
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (X07ViewHolder) convertView.getTag();
        }
        try {
            // A click may have left a recycled row on the chart face; flipping back here makes
            // every bind start from the text face.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                flip(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            holder.flowChart.setData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.strength3mChart.setData(new ArrayList<Points>());
            holder.strength10mChart.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.project.setText("");
            holder.flow.setText("");
            holder.time.setText("");

            List<Points> flowItemData = null;
            // The flow chart's points are read from the record's mode field and parsed by Gson as
            // an ArrayList of Points. An empty field gives an empty list.
            String flowInfo = records.get(position).getMode();
            if (!TextUtils.isEmpty(flowInfo)) {
                Gson gson = new Gson();
                flowItemData = gson.fromJson(flowInfo, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                flowItemData = new ArrayList<Points>();
            }
            // The cast holds because both branches yield an ArrayList: Gson builds the ArrayList
            // type named in the TypeToken, and the else branch creates one.
            holder.flowChart.setData((ArrayList<Points>) flowItemData);

            ArrayList<Points> projectItemData = null;
            // The project chart takes its points from the program field, parsed the same way.
            String projectInfo = records.get(position).getProgram();
            if (!TextUtils.isEmpty(projectInfo)) {
                Gson gson = new Gson();
                projectItemData = gson.fromJson(projectInfo, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                projectItemData = new ArrayList<Points>();
            }
            holder.projectChart.setData(projectItemData);


            List<Points> strength3mItemData = null;
            // The 3m strength chart takes its points from powerrecord. Malformed JSON in any of
            // these four fields throws into the outer catch, which skips the chart selection, the
            // listener and the text fields below.
            String strength3mInfo = records.get(position).getPowerrecord();
            if (!TextUtils.isEmpty(strength3mInfo)) {
                Gson gson = new Gson();
                strength3mItemData = gson.fromJson(strength3mInfo, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                strength3mItemData = new ArrayList<Points>();
            }
            holder.strength3mChart.setData(strength3mItemData);


            List<Points> strength10mItemData = null;
            // The 10m strength chart takes its points from pressurerecord.
            String strength10mInfo = records.get(position).getPressurerecord();
            if (!TextUtils.isEmpty(strength10mInfo)) {
                Gson gson = new Gson();
                strength10mItemData = gson.fromJson(strength10mInfo, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                strength10mItemData = new ArrayList<Points>();
            }
            holder.strength10mChart.setData(strength10mItemData);

            // vacuo picks the starting chart. "1" checks the flow button and shows the flow chart,
            // while empty or any other value checks the 3m button and shows the 3m chart.
            // Visibility is also set directly because a newly inflated row has no radio listener
            // yet, so check alone would not change the charts.
            String vacuoStr = records.get(position).getVacuo();
            // This inner try only logs a failure here, so the bind goes on to the text fields.
            try {
                if (TextUtils.isEmpty(vacuoStr)) {
                    holder.radioGroup.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strength3mChart.setVisibility(View.VISIBLE);
                    holder.strength10mChart.setVisibility(View.GONE);
                } else if ("1".equalsIgnoreCase(vacuoStr)) {
                    holder.radioGroup.check(R.id.djm_record_rb_flow);
                    holder.flowChart.setVisibility(View.VISIBLE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strength3mChart.setVisibility(View.GONE);
                    holder.strength10mChart.setVisibility(View.GONE);
                } else {
                    holder.radioGroup.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strength3mChart.setVisibility(View.VISIBLE);
                    holder.strength10mChart.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The listener is replaced on every bind and captures this row's holder, so it always
            // drives this row's charts. It is installed after the check calls above, so on a first
            // bind those calls do not reach it. On a rebind the previous listener, which holds the
            // same holder, receives them with the same result.
            final X07ViewHolder radioHolder = holder;
            holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each known id shows exactly one of the four charts and hides the rest. An id
                    // outside these four leaves visibility unchanged.
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            radioHolder.flowChart.setVisibility(View.VISIBLE);
                            radioHolder.projectChart.setVisibility(View.GONE);
                            radioHolder.strength3mChart.setVisibility(View.GONE);
                            radioHolder.strength10mChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            radioHolder.flowChart.setVisibility(View.GONE);
                            radioHolder.projectChart.setVisibility(View.VISIBLE);
                            radioHolder.strength3mChart.setVisibility(View.GONE);
                            radioHolder.strength10mChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power3m:
                            radioHolder.flowChart.setVisibility(View.GONE);
                            radioHolder.projectChart.setVisibility(View.GONE);
                            radioHolder.strength3mChart.setVisibility(View.VISIBLE);
                            radioHolder.strength10mChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power10m:
                            radioHolder.flowChart.setVisibility(View.GONE);
                            radioHolder.projectChart.setVisibility(View.GONE);
                            radioHolder.strength3mChart.setVisibility(View.GONE);
                            radioHolder.strength10mChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });


            // The order number is the localized prefix followed by the verification value exactly
            // as stored.
            holder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification());
            String dateStr = records.get(position).getDate();
            if (TextUtils.isEmpty(dateStr)) {
                dateStr = "0";
            }
            // An empty date becomes 0 before formatting. A non-numeric date throws
            // NumberFormatException into the outer catch, and the remaining fields stay blank from
            // the clearing step.
            long date = Long.parseLong(dateStr);
            holder.date.setText(DateFormatUtils.formatDate(date));
            String cycle = records.get(position).getCycle();
            String mode = "";
            // cycle "0" maps to the custom mode label and "1" through "10" to the numbered mode
            // labels; for example, "3" gives djm_k9_operation_mode_03. An empty or unmatched cycle
            // leaves the mode label empty.
            if (!TextUtils.isEmpty(cycle)) {
                if ("0".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_custom_mode);
                } else if ("1".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_01);
                } else if ("2".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_02);
                } else if ("3".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_03);
                } else if ("4".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_04);
                } else if ("5".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_05);
                } else if ("6".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_06);
                } else if ("7".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_07);
                } else if ("8".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_08);
                } else if ("9".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_09);
                } else if ("10".equals(cycle)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_10);
                }
            }
            holder.mode.setText(mode);
            // A vacuo of "true" in any letter case shows LDM as the project. Otherwise project "1"
            // picks the disinfect text and any other value the treatment text. getProject() must
            // not be null here, because equals is called on it, and a null would throw into the
            // outer catch.
            if ("true".equalsIgnoreCase(vacuoStr)) {
                holder.project.setText("LDM");
            } else {
                holder.project.setText(records.get(position).getProject().equals("1") ? R.string.djm_Disinfect_x07 : R.string.djm_Treatment_x07);
            }
            // Level "1" to "4" becomes the Roman numerals Ⅰ to Ⅳ, and any other value gives an
            // empty text. getLevel() must be non-null for the same reason as getProject().
            String level = "";
            if (records.get(position).getLevel().equals("1")) {
                level = "Ⅰ";
            } else if (records.get(position).getLevel().equals("2")) {
                level = "Ⅱ";
            } else if (records.get(position).getLevel().equals("3")) {
                level = "Ⅲ";
            } else if (records.get(position).getLevel().equals("4")) {
                level = "Ⅳ";
            }

            // The level is written into the flow TextView.
            holder.flow.setText(level);
            // An empty duration is shown as 0 before formatDurationHms.
            String timeStr = records.get(position).getTime();
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }
            holder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(timeStr)));
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (Exception e) {
            // Any exception while binding is only logged. The row is still returned with whatever
            // was set before the failure, and fields cleared earlier stay blank.
            e.printStackTrace();
        }
        return convertView;
    }
}
