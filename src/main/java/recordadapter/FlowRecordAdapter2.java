/*
 * Binds a list of QueryRecordData entries into list rows that each have a text face and a chart
 * face, switched by a rotation flip. getView inflates a row once and keeps its views in a
 * ViewHolder stored as the row's tag. On every bind it puts the row back on the text face and
 * clears all four charts and the text fields. It then parses four JSON point lists into the four
 * charts and fills the text fields from the record. A RadioGroup picks which chart is visible, and
 * the record's vacuo value picks the first choice. animateFlip is shared by the per-row click
 * handlers and the bind step, and it works out the direction from the current visibility.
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

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.util.DateFormatUtils;

public class FlowRecordAdapter2 extends BaseAdapter {

    /**
     * Used to inflate rows and to resolve string resources.
     */
    private Context context;
    /**
     * Backing list, kept by reference and read by position in every adapter method; getView
     * indexes it directly, so it must still hold every position that getCount reported.
     */
    private List<QueryRecordData> records;

    public FlowRecordAdapter2(Context context, List<QueryRecordData> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * 3D翻转动画，在文字和图形之间切换
     *
     * @param showLayout 若可见则与 hideLayout 交换；交换后为要显示的布局（rotationY: -90 -> 0）
     * @param hideLayout 交换后为要隐藏的布局（rotationY: 0 -> 90）
     */
    private void animateFlip(RelativeLayout showLayout, RelativeLayout hideLayout, long duration) {
        // Whichever layout is not GONE is the one hidden, so callers can always pass text then
        // image and get a toggle. For example, with text visible the text rotates out and the
        // image rotates in; with text GONE the reverse happens.
        if (showLayout.getVisibility() != View.GONE) {
            RelativeLayout temp = showLayout;
            showLayout = hideLayout;
            hideLayout = temp;
        }

        // The outgoing face turns edge-on (0 to 90 degrees) first. The incoming face starts
        // edge-on at -90, so the two halves join into one continuous turn.
        final ObjectAnimator hide = ObjectAnimator.ofFloat(hideLayout, "rotationY", 0, 90);
        final ObjectAnimator show = ObjectAnimator.ofFloat(showLayout, "rotationY", -90, 0);
        hide.setDuration(duration);
        show.setDuration(duration);

        // These copies exist because the parameters may have been reassigned by the swap, and only
        // effectively final locals can be captured by the listener.
        final RelativeLayout finalHideLayout = hideLayout;
        final RelativeLayout finalShowLayout = showLayout;
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the hide half ends, so until then getVisibility
                // still reports the old face. The show half is started from this same callback,
                // which keeps the two halves in sequence.
                finalHideLayout.setVisibility(View.GONE);
                show.start();
                finalShowLayout.setVisibility(View.VISIBLE);
            }

        });

        // Only the hide half is started here; the show half is chained from its end callback.
        hide.start();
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
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The row is inflated, each view is
        // looked up once, and the views are kept in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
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
            holder.lineChoose = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            holder.flowChart = (LineChartViewItem_cww_flow) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
            holder.projectChart = (LineChartViewItem_cww_project) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_project);
            holder.strengthChart3m = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength3m);
            holder.strengthChart10m = (LineChartViewItem_k9_strength) convertView.findViewById(R.id.djm_record_LineChartViewItem_k9_strength10m);


            // A new row starts on the text face; the flip-back check in the bind step relies on
            // this starting state.
            holder.textShowLayout.setVisibility(View.VISIBLE);
            holder.imageShowLayout.setVisibility(View.GONE);

            final ViewHolder finalHolder = holder;
            // Both buttons make the same call, because animateFlip works out the direction from
            // whichever face is visible. The handlers are attached once per inflated row and reach
            // the views through finalHolder, which stays this row's holder across recycling.
            holder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });
            holder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(finalHolder.textShowLayout, finalHolder.imageShowLayout, 0);
                }
            });

            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the holder stored when this view was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Any parse error or null field aborts the rest of the bind silently. The fields not yet
        // bound stay cleared.
        try {
            // A recycled row may have been left on the chart face, so it is flipped back and every
            // bind starts on text. Every call in this class passes 0 as the duration.
            if (holder.textShowLayout.getVisibility() == View.GONE) {
                animateFlip(holder.textShowLayout, holder.imageShowLayout, 0);
            }

            // Clear what a recycled row still shows before the new record is bound.
            holder.flowChart.setData(new ArrayList<Points>());
            holder.projectChart.setData(new ArrayList<Points>());
            holder.strengthChart3m.setData(new ArrayList<Points>());
            holder.strengthChart10m.setData(new ArrayList<Points>());
            holder.orderNumber.setText("");
            holder.date.setText("");
            holder.mode.setText("");
            holder.project.setText("");
            holder.flow.setText("");
            holder.time.setText("");

            // The string from getMode is parsed as a JSON array of Points for the flow chart, not
            // as a mode label. A null or empty string gives an empty list, so the chart still
            // receives data.
            String flowDotsString = records.get(position).getMode();
            ArrayList<Points> flowDots;
            if (!TextUtils.isEmpty(flowDotsString)) {
                // The anonymous TypeToken subclass keeps the generic ArrayList<Points> type, so
                // Gson builds Points objects rather than generic maps.
                flowDots = new Gson().fromJson(flowDotsString, new TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                flowDots = new ArrayList<>();
            }
            holder.flowChart.setData(flowDots);

            String programDotsString = records.get(position).getProgram();
            ArrayList<Points> programDots;
            if (!TextUtils.isEmpty(programDotsString)) {
                programDots = new Gson().fromJson(programDotsString, new TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                programDots = new ArrayList<>();
            }
            holder.projectChart.setData(programDots);

            // Power record points feed the 3m strength chart, and pressure record points feed the
            // 10m one.
            String powerDotsString = records.get(position).getPowerrecord();
            List<Points> powerDots;
            if (!TextUtils.isEmpty(powerDotsString)) {
                powerDots = new Gson().fromJson(powerDotsString, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerDots = new ArrayList<>();
            }
            holder.strengthChart3m.setData(powerDots);

            String pressureDotsString = records.get(position).getPressurerecord();
            List<Points> pressureDots;
            if (!TextUtils.isEmpty(pressureDotsString)) {
                pressureDots = new Gson().fromJson(pressureDotsString, new TypeToken<List<Points>>() {
                }.getType());
            } else {
                pressureDots = new ArrayList<>();
            }
            holder.strengthChart10m.setData(pressureDots);

            // vacuo picks the first chart shown. "1" selects flow; null, empty or any other value
            // selects power3m. Visibility is set here by hand because, on a freshly inflated row,
            // no change listener is attached yet when check runs.
            String vacuo = records.get(position).getVacuo();
            // An exception in this block is caught locally, so the text fields below are still
            // bound.
            try {
                if (TextUtils.isEmpty(vacuo)) {
                    holder.lineChoose.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strengthChart3m.setVisibility(View.VISIBLE);
                    holder.strengthChart10m.setVisibility(View.GONE);

                } else if ("1".equalsIgnoreCase(vacuo)) {
                    holder.lineChoose.check(R.id.djm_record_rb_flow);
                    holder.flowChart.setVisibility(View.VISIBLE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strengthChart3m.setVisibility(View.GONE);
                    holder.strengthChart10m.setVisibility(View.GONE);
                } else {
                    holder.lineChoose.check(R.id.djm_record_rb_power3m);
                    holder.flowChart.setVisibility(View.GONE);
                    holder.projectChart.setVisibility(View.GONE);
                    holder.strengthChart3m.setVisibility(View.VISIBLE);
                    holder.strengthChart10m.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so each group keeps only one. Each listed
            // case leaves exactly one of the four charts visible, and any other id changes
            // nothing.
            holder.lineChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            finalHolder.flowChart.setVisibility(View.VISIBLE);
                            finalHolder.projectChart.setVisibility(View.GONE);
                            finalHolder.strengthChart3m.setVisibility(View.GONE);
                            finalHolder.strengthChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            finalHolder.flowChart.setVisibility(View.GONE);
                            finalHolder.projectChart.setVisibility(View.VISIBLE);
                            finalHolder.strengthChart3m.setVisibility(View.GONE);
                            finalHolder.strengthChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power3m:
                            finalHolder.flowChart.setVisibility(View.GONE);
                            finalHolder.projectChart.setVisibility(View.GONE);
                            finalHolder.strengthChart3m.setVisibility(View.VISIBLE);
                            finalHolder.strengthChart10m.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_power10m:
                            finalHolder.flowChart.setVisibility(View.GONE);
                            finalHolder.projectChart.setVisibility(View.GONE);
                            finalHolder.strengthChart3m.setVisibility(View.GONE);
                            finalHolder.strengthChart10m.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The verification value is appended to the localized order label.
            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            holder.orderNumber.setText(orderNumber);

            // An empty or null date becomes "0" so parseLong always gets digits. A non-numeric
            // string throws here and skips mode, project, level and time, which stay cleared.
            String dateString = records.get(position).getDate();
            if (TextUtils.isEmpty(dateString)) {
                dateString = "0";
            }
            long date = Long.parseLong(dateString);
            holder.date.setText(DateFormatUtils.formatDate(date));


            // Cycle codes map to mode strings: "0" gives the custom mode and "1" through "10" give
            // the numbered modes. Any other value, such as "11", leaves the mode text empty.
            String cycleString = records.get(position).getCycle();
            String mode = "";
            if (!TextUtils.isEmpty(cycleString)) {
                if ("0".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_custom_mode);
                } else if ("1".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_01);
                } else if ("2".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_02);
                } else if ("3".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_03);
                } else if ("4".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_04);
                } else if ("5".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_05);
                } else if ("6".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_06);
                } else if ("7".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_07);
                } else if ("8".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_08);
                } else if ("9".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_09);
                } else if ("10".equals(cycleString)) {
                    mode = context.getString(R.string.djm_k9_operation_mode_10);
                }
            }

            holder.mode.setText(mode);


            // A vacuo of "true" shows LDM as the project; the chart choice above treated that
            // value like any other non-"1" value. Otherwise a project of "1" shows the disinfect
            // string and any other value shows the treatment string.
            if ("true".equalsIgnoreCase(vacuo)) {
                holder.project.setText("LDM");
            } else {
                holder.project.setText(records.get(position).getProject().equals("1") ? R.string.djm_Disinfect_x07 : R.string.djm_Treatment_x07);
            }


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
            holder.flow.setText(level);

            // The time uses the same fallback from empty to "0" as the date, then
            // formatDurationHms formats it as a duration.
            String timeString = records.get(position).getTime();
            if (TextUtils.isEmpty(timeString)) {
                timeString = "0";
            }
            long time = Long.parseLong(timeString);
            String timeF = DateFormatUtils.formatDurationHms(time);
            holder.time.setText(timeF);

            // The score fields get fixed text that does not depend on the record.
            holder.scoreValue.setText("99");
            holder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            holder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds one row's looked-up views. It is stored as that row's tag and captured by that row's
     * click and radio listeners.
     */
    private class ViewHolder {
        private RelativeLayout textShowLayout;
        private RelativeLayout imageShowLayout;
        private ImageView textShowChange;
        private ImageView imageShowChange;
        private TextView orderNumber;
        private TextView date;
        private TextView mode;
        /**
         * Shows the level numeral, not a flow value.
         */
        private TextView flow;
        private TextView project;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;
        private RadioGroup lineChoose;
        /**
         * The four charts show, in order, the getMode, getProgram, power record and pressure
         * record points.
         */
        private LineChartViewItem_cww_flow flowChart;
        private LineChartViewItem_cww_project projectChart;
        private LineChartViewItem_k9_strength strengthChart3m;
        private LineChartViewItem_k9_strength strengthChart10m;
    }

}
