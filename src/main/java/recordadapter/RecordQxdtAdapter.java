/*
 * Lists usage records as rows that flip between a text summary and a pair of line charts. A row is
 * inflated once, and its view references go into a holder kept as the view's tag so that recycled
 * rows reuse them. Each getView call turns the row back to the text side, clears the previous
 * values, then parses the record's two JSON point lists into the gear and temperature charts. It
 * also fills the order, date, temperature, level and duration texts. A radio group picks the chart
 * that is shown, and flipViews swaps the two sides for both the tap handlers and the reset.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_qxdt_gear;
import com.dj.djmshare.ui.widget.LineChartViewItem_qxdt_temperature;

import java.util.ArrayList;
import java.util.List;

public class RecordQxdtAdapter extends BaseAdapter {

    /**
     * Held as passed in; every adapter method looks records up in it by position.
     */
    private List<QueryRecordData> data;
    private Context context;

    public RecordQxdtAdapter(Context context, List<QueryRecordData> data) {
        this.context=context;
        this.data=data;
    }

    /**
     * 过渡动画
     * @param textShowLayout 原
     * @param imageShowLayout 后
     * @param animateDuration 时常
     */
    private void flipViews(RelativeLayout textShowLayout, RelativeLayout imageShowLayout, long animateDuration) {
        RelativeLayout visibleView;
        RelativeLayout goneView;
        // Whichever side is currently not gone is the one hidden. Example: text shown, so the text
        // turns out and the image side turns in.
        if (textShowLayout.getVisibility() != View.GONE) {
            visibleView=imageShowLayout;
            goneView=textShowLayout;
        } else {
            visibleView=textShowLayout;
            goneView=imageShowLayout;
        }
        // The outgoing side turns to edge-on at 90 degrees first. The incoming side then turns
        // from -90 back to 0, so the two halves meet at the edge.
        final ObjectAnimator visToInvis=ObjectAnimator.ofFloat(goneView,"rotationY",0f,90f);
        final ObjectAnimator InvisToVis=ObjectAnimator.ofFloat(visibleView,"rotationY",-90f,0f);
        visToInvis.setDuration(animateDuration);
        InvisToVis.setDuration(animateDuration);
        // Visibility changes only when the first turn ends, so the hidden side is removed from the
        // layout only once it is edge-on.
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                goneView.setVisibility(View.GONE);
                InvisToVis.start();
                visibleView.setVisibility(View.VISIBLE);
            }
        });
        visToInvis.start();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows a list slot, not a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QxdtViewHolder qxdtViewHolder;
        View view;
        // Inflation, view lookup and click wiring happen only for a new row. A recycled row gets
        // all of this back from its tag.
        if(convertView==null){
            qxdtViewHolder=new QxdtViewHolder();
            // A null parent means the row root takes no layout params from the list.
            view=LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_qxdt,null);
            qxdtViewHolder.textShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_text_show);
            qxdtViewHolder.imageShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_image_show);
            qxdtViewHolder.textShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            qxdtViewHolder.imageShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            qxdtViewHolder.orderNumberText=(TextView)view.findViewById(R.id.djm_record_tv_order_number);
            qxdtViewHolder.dateText=(TextView)view.findViewById(R.id.djm_record_tv_date);
            qxdtViewHolder.flowText=(TextView)view.findViewById(R.id.djm_record_tv_flow);
            qxdtViewHolder.projectText=(TextView)view.findViewById(R.id.djm_record_tv_project);
            qxdtViewHolder.vacuumText=(TextView)view.findViewById(R.id.djm_record_tv_vacuum);
            qxdtViewHolder.timeText=(TextView)view.findViewById(R.id.djm_record_tv_time);
            qxdtViewHolder.scoreValueText=(TextView)view.findViewById(R.id.djm_record_tv_score_value);
            qxdtViewHolder.scoreLevelText=(TextView)view.findViewById(R.id.djm_record_tv_score_level);
            qxdtViewHolder.scoreRankingText=(TextView)view.findViewById(R.id.djm_record_tv_score_ranking);
            qxdtViewHolder.lineChooseGroup=(RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            qxdtViewHolder.gearChart=(LineChartViewItem_qxdt_gear)view.findViewById(R.id.djm_record_linechartviewitem_qxdt_gear);
            qxdtViewHolder.temperatureChart=(LineChartViewItem_qxdt_temperature)view.findViewById(R.id.djm_record_linechartviewitem_qxdt_temperature);

            // A new row starts with the text side visible and the chart side gone. flipViews reads
            // exactly this state.
            qxdtViewHolder.textShowLayout.setVisibility(View.VISIBLE);
            qxdtViewHolder.imageShowLayout.setVisibility(View.GONE);
            // Both buttons run the same toggle, and flipViews chooses the direction, so a tap on
            // either shows the hidden side. A duration of 0 means the flip shows no turning.
            qxdtViewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(qxdtViewHolder.textShowLayout, qxdtViewHolder.imageShowLayout, 0);
                }
            });
            qxdtViewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(qxdtViewHolder.textShowLayout, qxdtViewHolder.imageShowLayout, 0);
                }
            });
            // The holder rides on the view, and the click handlers have already captured it, so
            // they keep working after the row is recycled.
            view.setTag(qxdtViewHolder);
        }else {
            view = convertView;
            // Safe to cast only because this adapter tags every row it inflates with a
            // QxdtViewHolder.
            qxdtViewHolder = (QxdtViewHolder) view.getTag();
        }

        // Any exception ends the bind at that point. Fields not yet set stay cleared.
        try {
            //设置图片翻转动画
            if(qxdtViewHolder.textShowLayout.getVisibility()==View.GONE){
                // A recycled row still on the chart side is turned back, so every bind begins on
                // the text side.
                flipViews(qxdtViewHolder.textShowLayout,qxdtViewHolder.imageShowLayout,0);
            }
            // project is the default choice. On a new row no checked-change listener is attached
            // yet, so this call alone does not set which chart is visible.
            qxdtViewHolder.lineChooseGroup.check(R.id.djm_record_rb_project);

            // Clear what a recycled row still shows before the new record is bound.
            qxdtViewHolder.gearChart.setData(new ArrayList<Points>());
            qxdtViewHolder.temperatureChart.setData(new ArrayList<Points>());
            qxdtViewHolder.orderNumberText.setText("");
            qxdtViewHolder.dateText.setText("");
            qxdtViewHolder.projectText.setText("");
            qxdtViewHolder.flowText.setText("");
            qxdtViewHolder.timeText.setText("");

            //设置图形曲线
            String mode = data.get(position).getMode();
            ArrayList<Points> gearPoints;
            if (!TextUtils.isEmpty(mode)) {
                gearPoints = new com.google.gson.Gson().fromJson(mode, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                gearPoints = new ArrayList<>();
            }
            qxdtViewHolder.gearChart.setData(gearPoints);

            // temperaturerecord feeds the temperature chart and is parsed the same way.
            String temperaturerecord = data.get(position).getTemperaturerecord();
            ArrayList<Points> temperaturePoints;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                temperaturePoints = new com.google.gson.Gson().fromJson(temperaturerecord, new com.google.gson.reflect.TypeToken<ArrayList<Points>>() {
                }.getType());
            } else {
                temperaturePoints = new ArrayList<>();
            }
            qxdtViewHolder.temperatureChart.setData(temperaturePoints);

            // The second check of the same button comes after the charts are filled and before the
            // listener is replaced.
            qxdtViewHolder.lineChooseGroup.check(R.id.djm_record_rb_project);
            // flow shows the gear chart and project shows the temperature chart, so the default
            // project choice leads with temperature. Other ids change nothing.
            qxdtViewHolder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_flow:
                            qxdtViewHolder.gearChart.setVisibility(View.VISIBLE);
                            qxdtViewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_project:
                            qxdtViewHolder.gearChart.setVisibility(View.GONE);
                            qxdtViewHolder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //设置订单号
            qxdtViewHolder.orderNumberText.setText(context.getString(R.string.Order_No_mao_hao)+data.get(position).getVerification());

            String times = data.get(position).getDate();
            // An empty date becomes "0" so that parseLong gets a number. A non-numeric date throws
            // here and the remaining texts stay cleared.
            if (TextUtils.isEmpty(times)){
                times = "0";
            }
            qxdtViewHolder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(times)));
            // The temperature value is shown with a ℃ suffix appended, for example "36" becomes
            // "36℃".
            qxdtViewHolder.projectText.setText(data.get(position).getTemperature()+"℃");
            // The level value goes into the flow text as it is.
            qxdtViewHolder.flowText.setText(data.get(position).getLevel());


            String time = data.get(position).getTime();
            // An empty time becomes "0" before formatDurationHms, the same fallback as the date.
            if (TextUtils.isEmpty(time))
                time = "0";
            qxdtViewHolder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //设置分数等级
            qxdtViewHolder.scoreValueText.setText("99");
            qxdtViewHolder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            qxdtViewHolder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * One holder per row view, filled once when the row is inflated and reused on every later bind
     * of that row.
     */
    private class QxdtViewHolder {
        private RelativeLayout textShowLayout,imageShowLayout;
        private ImageView textShowChange,imageShowChange;
        private TextView orderNumberText,dateText,flowText,projectText,vacuumText,timeText;
        private TextView scoreValueText,scoreLevelText,scoreRankingText;
        private RadioGroup lineChooseGroup;
        private LineChartViewItem_qxdt_gear gearChart;
        private LineChartViewItem_qxdt_temperature temperatureChart;
    }

}
