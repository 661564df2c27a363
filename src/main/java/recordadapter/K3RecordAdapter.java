/*
 * Fills list rows from QueryRecordData records; each row shows either a text layer with order
 * number, date, project, level, vacuum, duration and fixed scores, or a chart layer whose flow,
 * vacuum and project charts are switched by a RadioGroup. A row is inflated once, its views cached
 * in a CwwViewHolder on its tag and its flip listeners attached. Each getView call returns the row
 * to the text layer, clears charts and texts, parses three JSON point lists into the charts and
 * fills the texts from the record at that position. Both change buttons call flip to swap layers.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_cww_vacuum;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

/**
 * Description:记录列表的适配器，每项可在文字层与图表层之间翻转
 */
public class K3RecordAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied; getCount, getItem and getView read this same list.
     */
    private List<QueryRecordData> records;
    private Context context;

    public K3RecordAdapter(Context context, List<QueryRecordData> records) {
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
        // The position doubles as the id, so an id follows the slot rather than the record and
        // points elsewhere once the list is reordered.
        return position;
    }

    /**
     * Builds or reuses one row: a null convertView is inflated and wired once below, while a
     * recycled row still shows its last record and only has its holder fetched from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CwwViewHolder vh;
        if (convertView == null) {
            vh = new CwwViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_cww, null);
            vh.textContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            vh.imageContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);

            vh.textChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            vh.imageChangeButton = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);

            vh.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            vh.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            vh.flow = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
            vh.project = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
            vh.vacuum = (TextView) convertView.findViewById(R.id.djm_record_tv_vacuum);
            vh.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            vh.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            vh.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            vh.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            vh.lineChoice = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            vh.flowChart = (LineChartViewItem_cww_flow) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_flow);
            vh.vacuumChart = (LineChartViewItem_cww_vacuum) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_vacuum);
            vh.projectChart = (LineChartViewItem_cww_project) convertView.findViewById(R.id.djm_record_linechartviewitem_cww_project);

            // A new row starts on the text layer with the chart layer GONE, the state flip reads
            // to choose which way to turn.
            vh.textContainer.setVisibility(View.VISIBLE);
            vh.imageContainer.setVisibility(View.GONE);

            // A final copy lets the listeners capture the holder; attached only here, they stay
            // tied to this row for every record it later shows.
            final CwwViewHolder finalViewHolder = vh;
            vh.textChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons pass the layers in the same order; flip reads the current
                    // visibility itself, so either click turns the row to whichever layer is
                    // hidden.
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
            vh = (CwwViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as malformed JSON, a null project or level, or a
        // non-numeric date, is printed. The row is still returned with the fields set before the
        // failure, and later fields are left cleared.
        try {
            //设置文字显示层的可见
            if (vh.textContainer.getVisibility() == View.GONE)
                flip(vh.textContainer, vh.imageContainer, 0);
            //设置默认线条选择按钮
            vh.lineChoice.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            vh.flowChart.setData(new ArrayList<Points>());
            vh.vacuumChart.setData(new ArrayList<Points>());
            vh.projectChart.setData(new ArrayList<Points>());
            vh.orderNumber.setText("");
            vh.date.setText("");
            vh.project.setText("");
            vh.flow.setText("");
            vh.vacuum.setText("");
            vh.time.setText("");

            //数据回填
            ArrayList<Points> flowList = new ArrayList<>();
            // Flow points are parsed from the record's mode string, vacuum points from its
            // location string and project points from its program string, each as a JSON list of
            // Points; a null or empty string leaves that chart empty.
            String flowtext = records.get(position).getMode();
            if (!TextUtils.isEmpty(flowtext))
                flowList = (new Gson()).fromJson(flowtext, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            vh.flowChart.setData(flowList);

            ArrayList<Points> vacuumList = new ArrayList<>();
            String vacuumtext = records.get(position).getLocation();
            if (!TextUtils.isEmpty(vacuumtext))
                vacuumList = (new Gson()).fromJson(vacuumtext, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            vh.vacuumChart.setData(vacuumList);

            ArrayList<Points> projectList = new ArrayList<>();
            String projectext = records.get(position).getProgram();
            if (!TextUtils.isEmpty(projectext))
                projectList = (new Gson()).fromJson(projectext, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            vh.projectChart.setData(projectList);

            //设置默认线条选择按钮
            vh.lineChoice.check(R.id.djm_record_rb_flow);
            // Flow is checked just above, before this listener replaces the last one, so a fresh
            // row gets no callback from it and a recycled row's earlier listener, tied to the same
            // holder, handles it.
            final CwwViewHolder finalViewHolder = vh;
            vh.lineChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each case shows one chart and hides the other two; any other id leaves all
                    // three as they are.
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            //设置流量图像显示
                            finalViewHolder.flowChart.setVisibility(View.VISIBLE);
                            finalViewHolder.vacuumChart.setVisibility(View.GONE);
                            finalViewHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_vacuum:
                            finalViewHolder.flowChart.setVisibility(View.GONE);
                            //设置真空度的图像显示
                            finalViewHolder.vacuumChart.setVisibility(View.VISIBLE);
                            finalViewHolder.projectChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            finalViewHolder.flowChart.setVisibility(View.GONE);
                            finalViewHolder.vacuumChart.setVisibility(View.GONE);
                            finalViewHolder.projectChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            String orderNumber = context.getString(R.string.Order_No_mao_hao) + records.get(position).getVerification();
            vh.orderNumber.setText(orderNumber);
            String time = records.get(position).getDate();
            // A null or empty date becomes "0" so formatDate gets 0 instead of parseLong failing;
            // any other non-numeric text still throws.
            if (TextUtils.isEmpty(time)) time = "0";
            vh.date.setText(DateFormatUtils.formatDate(Long.parseLong(time)));
            // Project "1" selects the disinfect label and any other value, empty included, selects
            // treatment.
            vh.project.setText(records.get(position).getProject().equals("1") ? R.string.djm_Disinfect : R.string.djm_Treatment);
            // The level starts empty, so a value outside "1" to "4" leaves the text blank; "3",
            // for example, shows Ⅲ.
            String level = "";
            if (records.get(position).getLevel().equals("1"))
                level = "Ⅰ";
            else if (records.get(position).getLevel().equals("2"))
                level = "Ⅱ";
            else if (records.get(position).getLevel().equals("3"))
                level = "Ⅲ";
            else if (records.get(position).getLevel().equals("4"))
                level = "Ⅳ";
            // The level numeral is what fills the text field held as flow.
            vh.flow.setText(level);
            // Vacuum gets a percent sign, so 40 reads "40%".
            vh.vacuum.setText(records.get(position).getVacuo() + "%");
            time = records.get(position).getTime();
            // The duration uses the same empty-to-"0" rule as the date and is formatted by
            // formatDurationHms.
            if (TextUtils.isEmpty(time)) time = "0";
            vh.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //得分、等级和排名为固定值
            vh.scoreValue.setText("99");
            vh.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            vh.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);
        } catch (
                Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    //当前可见的一层翻转隐藏，另一层翻转显示
    private void flip(RelativeLayout showView, RelativeLayout hiddenView, long duration) {

        // Callers here always pass the text layer first, so the direction is chosen here: a first
        // argument that is not GONE is swapped to be hidden. For example, text VISIBLE and image
        // GONE become hiddenView text and showView image; text turns 0 to 90 degrees, image -90 to
        // 0.
        if (showView.getVisibility() != View.GONE) {
            RelativeLayout view = hiddenView;
            hiddenView = showView;
            showView = view;
        }

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hiddenView, "rotationY", 0f, 90f);
        // The duration is per half; every caller here passes 0, so both halves jump straight to
        // their end angles.
        hideAnimator.setDuration(duration);
        showAnimator.setDuration(duration);
        final RelativeLayout hideTarget = hiddenView;
        final RelativeLayout showTarget = showView;
        // The show half and both visibility changes are chained to the end of the hide half, so
        // they follow it rather than run alongside it.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE rather than INVISIBLE matters: it is the value the next flip and getView
                // test to decide the direction.
                hideTarget.setVisibility(View.GONE);
                showAnimator.start();
                showTarget.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator.start();
    }

    /**
     * One holder per inflated row, kept in its tag, caching the row's views so a rebind needs no
     * view lookup.
     */
    private class CwwViewHolder {
        private RelativeLayout textContainer;
        private RelativeLayout imageContainer;

        private ImageView textChangeButton;
        private ImageView imageChangeButton;

        private TextView orderNumber;
        private TextView date;
        private TextView flow;
        private TextView project;
        private TextView vacuum;
        private TextView time;
        private TextView scoreValue;
        private TextView scoreLevel;
        private TextView scoreRanking;

        private RadioGroup lineChoice;
        private LineChartViewItem_cww_flow flowChart;
        private LineChartViewItem_cww_vacuum vacuumChart;
        private LineChartViewItem_cww_project projectChart;
    }
}
