/*
 * Binds query records to list rows that can flip between a text panel and a chart panel. Each
 * newly inflated row gets a view holder, kept as the row's tag, and two toggle listeners that flip
 * that holder's containers. Every bind resets the row to the text side and clears its charts and
 * texts. It then parses three JSON point lists into three charts, wires the radio group that picks
 * which chart shows, and fills the text fields. The holder is the only state carried between binds
 * of a recycled row.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_k66_gear;
import com.dj.djmshare.ui.widget.LineChartViewItem_k66_mode;
import com.dj.djmshare.ui.widget.LineChartViewItem_k66_strength;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatUtils;

public class K66RecordAdapter extends BaseAdapter {
    private Context context;
    private List<QueryRecordData> queryRecordDatas;

    /**
     * Stores the list by reference and never edits it, so position always indexes the caller's
     * current list.
     */
    public K66RecordAdapter(Context context, List<QueryRecordData> queryRecordDatas) {
        super();
        this.context = context;
        this.queryRecordDatas = queryRecordDatas;
    }

    @Override
    public int getCount() {
        return queryRecordDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return queryRecordDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its record when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a newly inflated row gets a holder and toggle listeners; a recycled row reuses both
        // through its tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_k66, null);
            // 文字&图片显示
            viewHolder.textContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_text_show);
            viewHolder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.djm_record_rl_image_show);
            // 切换按钮
            viewHolder.textToggle = (ImageView) convertView.findViewById(R.id.djm_record_iv_text_show_change);
            viewHolder.imageToggle = (ImageView) convertView.findViewById(R.id.djm_record_iv_image_show_change);
            // 获取文字
            viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.djm_record_tv_order_number);
            viewHolder.date = (TextView) convertView.findViewById(R.id.djm_record_tv_date);
            viewHolder.flow = (TextView) convertView.findViewById(R.id.djm_record_tv_flow);
            viewHolder.project = (TextView) convertView.findViewById(R.id.djm_record_tv_project);
            viewHolder.vacuum = (TextView) convertView.findViewById(R.id.djm_record_tv_vacuum);
            viewHolder.time = (TextView) convertView.findViewById(R.id.djm_record_tv_time);
            // 获取文字
            viewHolder.scoreValue = (TextView) convertView.findViewById(R.id.djm_record_tv_score_value);
            viewHolder.scoreLevel = (TextView) convertView.findViewById(R.id.djm_record_tv_score_level);
            viewHolder.scoreRanking = (TextView) convertView.findViewById(R.id.djm_record_tv_score_ranking);

            // 获取图片
            viewHolder.lineChoice = (RadioGroup) convertView.findViewById(R.id.djm_record_rg_line_choose);
            viewHolder.gearChart = (LineChartViewItem_k66_gear) convertView.findViewById(R.id.djm_record_linechartviewitem_k66_gear);
            viewHolder.strengthChart = (LineChartViewItem_k66_strength) convertView.findViewById(R.id.djm_record_linechartviewitem_k66_strength);
            viewHolder.modeChart = (LineChartViewItem_k66_mode) convertView.findViewById(R.id.djm_record_linechartviewitem_k66_mode);

            // 初始化显示
            viewHolder.textContainer.setVisibility(View.VISIBLE);
            // The image side starts GONE, which is the state flipViews reads to decide which
            // container to show.
            viewHolder.imageContainer.setVisibility(View.GONE);

            // 执行动画
            final ViewHolder finalViewHolder1 = viewHolder;
            viewHolder.textToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 翻转切换显示
                    flipViews(finalViewHolder1.textContainer, finalViewHolder1.imageContainer, 0);
                }
            });

            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.imageToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 翻转切换显示
                    flipViews(finalViewHolder.textContainer, finalViewHolder.imageContainer, 0);
                }
            });

            // Stored on the row so later binds of this recycled view find the same child views,
            // which the listeners capturing this holder also use.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A failure is printed and ends the bind. Fields after the failing step stay cleared.
        try {
            // A recycled row may have been left on the image side; a zero-duration flip returns it
            // to text before new data is shown.
            if (viewHolder.textContainer.getVisibility() == View.GONE) {

                flipViews(viewHolder.textContainer, viewHolder.imageContainer, 0);
            }
            String mode;
            String location;
            String program;
            ArrayList<Points> modeList;
            ArrayList<Points> locationList;
            ArrayList<Points> programList;


            // The listener below has no case for this id, so even when an earlier listener is
            // still attached this changes no chart visibility.
            viewHolder.lineChoice.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            viewHolder.gearChart.setData(new ArrayList<Points>());
            viewHolder.strengthChart.setData(new ArrayList<Points>());
            viewHolder.modeChart.setData(new ArrayList<Points>());
            viewHolder.orderNumber.setText("");
            viewHolder.date.setText("");
            viewHolder.project.setText("");
            viewHolder.flow.setText("");
            viewHolder.vacuum.setText("");
            viewHolder.time.setText("");

            // The three lists go to charts as follows: mode points to the gear chart, location
            // points to the strength chart, program points to the mode chart.
            mode = queryRecordDatas.get(position).getMode();
            if (!TextUtils.isEmpty(mode)) {
                // Each string must be a JSON array of points; an empty or null string skips
                // parsing and gives an empty chart.
                modeList = new Gson().fromJson(mode, new TypeToken<ArrayList<Points>>() {}.getType());
            } else {
                modeList = new ArrayList<Points>();
            }
            viewHolder.gearChart.setData(modeList);

            location = queryRecordDatas.get(position).getLocation();
            if (!TextUtils.isEmpty(location)) {
                locationList = new Gson().fromJson(location, new TypeToken<ArrayList<Points>>() {}.getType());
            } else {
                locationList = new ArrayList<Points>();
            }
            viewHolder.strengthChart.setData(locationList);

            program = queryRecordDatas.get(position).getProgram();
            if (!TextUtils.isEmpty(program)) {
                programList = new Gson().fromJson(program, new TypeToken<ArrayList<Points>>() {}.getType());
            } else {
                programList = new ArrayList<Points>();
            }

            viewHolder.modeChart.setData(programList);

            // This runs before this bind's listener is set, so it only reaches a listener left
            // from an earlier bind of the same row; on a newly inflated row the charts keep their
            // layout visibility until the user picks a button.
            viewHolder.lineChoice.check(R.id.djm_record_rb_flow);
            final ViewHolder finalViewHolder2 = viewHolder;
            // Replaces the earlier bind's listener and captures this row's own holder. Flow shows
            // the gear chart, vacuum the strength chart, project the mode chart.
            viewHolder.lineChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            finalViewHolder2.gearChart.setVisibility(View.VISIBLE);
                            finalViewHolder2.strengthChart.setVisibility(View.GONE);
                            finalViewHolder2.modeChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_vacuum:
                            finalViewHolder2.gearChart.setVisibility(View.GONE);
                            finalViewHolder2.strengthChart.setVisibility(View.VISIBLE);
                            finalViewHolder2.modeChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            finalViewHolder2.gearChart.setVisibility(View.GONE);
                            finalViewHolder2.strengthChart.setVisibility(View.GONE);
                            finalViewHolder2.modeChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            String orderNumber = queryRecordDatas.get(position).getVerification();
            String date = queryRecordDatas.get(position).getDate();
            // A null verification is appended as the text null by string concatenation.
            viewHolder.orderNumber.setText(context.getString(R.string.Order_No_mao_hao) + orderNumber);
            // An empty date falls back to 0, which is then formatted as a long; a non-numeric date
            // throws in parseLong.
            if (TextUtils.isEmpty(date)) {
                date = "0";
            }
            viewHolder.date.setText(DateFormatUtils.formatDate(Long.parseLong(date)));
            // Values other than 1 to 3 leave the text empty; a null project throws and ends the
            // bind.
            if (queryRecordDatas.get(position).getProject().equals("1")) {
                viewHolder.project.setText("模式一");
            } else if (queryRecordDatas.get(position).getProject().equals("2")) {
                viewHolder.project.setText("模式二");
            } else if (queryRecordDatas.get(position).getProject().equals("3")) {
                viewHolder.project.setText("模式三");
            }
            viewHolder.flow.setText(queryRecordDatas.get(position).getLevel());
            // A null vacuum value shows as null% through concatenation.
            viewHolder.vacuum.setText(queryRecordDatas.get(position).getVacuo() + "%");

            String lengthTime = queryRecordDatas.get(position).getTime();
            // Same fallback as the date: an empty duration is formatted from 0.
            if (TextUtils.isEmpty(lengthTime)) {
                lengthTime = "0";
            }
            viewHolder.time.setText(DateFormatUtils.formatDurationHms(Long.parseLong(lengthTime)));
            // The three score fields get fixed text, the same for every record.
            viewHolder.scoreValue.setText("99");
            viewHolder.scoreLevel.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            viewHolder.scoreRanking.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds a row's child views so they are looked up once per inflation; one holder belongs to
     * one row view for as long as that view is recycled.
     */
    private class ViewHolder {
        private TextView orderNumber, date, flow, project, vacuum, time;// 6个文字
        private TextView scoreValue, scoreLevel, scoreRanking;// 3个文字

        private LineChartViewItem_k66_gear gearChart;
        private LineChartViewItem_k66_mode modeChart;
        private LineChartViewItem_k66_strength strengthChart;
        private RadioGroup lineChoice;


        private RelativeLayout textContainer;
        private RelativeLayout imageContainer;
        private ImageView textToggle;
        private ImageView imageToggle;
    }


    /**
     * Toggles the two containers: the one that is GONE is shown, the other hidden. The hiding side
     * rotates from 0 to 90 degrees about Y. The visibility swap and the show animation, -90 to 0,
     * happen in that animation's end callback, not in this method's body.
     */
    private void flipViews(RelativeLayout textContainer, RelativeLayout imageContainer, long duration) {
        // 确定可见和不可见的视图
        RelativeLayout visibleView, invisibleView;
        if (textContainer.getVisibility() == View.GONE) {
            visibleView = textContainer;
            invisibleView = imageContainer;
        } else {
            visibleView = imageContainer;
            invisibleView = textContainer;
        }

        // 显性视图
        ObjectAnimator animatorShow1 = ObjectAnimator.ofFloat(visibleView, "rotationY", -90, 0);

        // 隐性视图
        ObjectAnimator animatorDisappear = ObjectAnimator.ofFloat(invisibleView, "rotationY", 0f, 90f);

        // 设置动画持续时间
        animatorDisappear.setDuration(duration);
        animatorShow1.setDuration(duration);

        // 播放动画
        animatorDisappear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 隐藏不可见视图
                invisibleView.setVisibility(View.GONE);
                // The hidden side is left at 90 degrees; when it is shown later, its animation
                // starts from -90, so the leftover rotation is overwritten.
                animatorShow1.start();
                // 显示可见视图
                visibleView.setVisibility(View.VISIBLE);
            }
        });
        // Only the hiding animation starts here; the show animation starts from its end callback,
        // so the two sides never rotate at the same time.
        animatorDisappear.start();
    }
}
