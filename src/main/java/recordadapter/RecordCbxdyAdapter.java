/*
 * Shows a list of usage records, each row having a text side and a chart side that the user can
 * flip between. getView inflates a row only once and keeps its view references in a holder stored
 * as the view's tag. On every call, for a new or a recycled row, it turns the row back to the text
 * side, clears the old values and binds the record at that position. The two charts are filled
 * from JSON point lists in the record, and a radio group picks which chart is shown. flipViews
 * does the flip for both the tap handlers and the reset, and decides the direction from which side
 * is currently not gone.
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
import com.dj.djmshare.ui.widget.LineChartViewItem_cbxdy_handle;
import com.dj.djmshare.ui.widget.LineChartViewItem_cbxdy_power;

import java.util.ArrayList;
import java.util.List;

public class RecordCbxdyAdapter extends BaseAdapter {

    /**
     * Held as passed in, not copied; getCount, getItem and getView all index straight into this
     * list by position.
     */
    private List<QueryRecordData> data;
    private Context context;

    public RecordCbxdyAdapter(Context context, List<QueryRecordData> data) {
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
        // The side that is not gone is the one hidden, so visibleView names the side about to
        // appear and goneView the side about to leave. Example: text shown, image gone, so the
        // text turns out and the image turns in.
        if (textShowLayout.getVisibility() != View.GONE) {
            visibleView=imageShowLayout;
            goneView=textShowLayout;
        } else {
            visibleView=textShowLayout;
            goneView=imageShowLayout;
        }
        // The outgoing side turns from 0 to 90 degrees, which is edge-on, and the incoming side
        // starts at -90 so it turns in from the opposite edge and ends facing front at 0.
        final ObjectAnimator visToInvis=ObjectAnimator.ofFloat(goneView,"rotationY",0f,90f);
        final ObjectAnimator InvisToVis=ObjectAnimator.ofFloat(visibleView,"rotationY",-90f,0f);
        visToInvis.setDuration(animateDuration);
        InvisToVis.setDuration(animateDuration);
        // The swap is done here, after the first turn ends, so the outgoing side leaves the layout
        // only once it is edge-on.
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                goneView.setVisibility(View.GONE);
                // The second turn starts in the same callback that makes the incoming side
                // visible, so it appears already at -90 and turns to face front.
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
        // The id is just the position, so it follows the row's place in the list rather than the
        // record in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CbxdyViewHolder cbxdyViewHolder;
        View view;
        // Only a fresh row is inflated and wired up; a recycled convertView already carries its
        // holder in the tag set at the end of this branch.
        if(convertView==null){
            cbxdyViewHolder=new CbxdyViewHolder();
            // Inflated with no parent, so the list does not supply layout params for the row root.
            view=LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_cbxdy,null);
            cbxdyViewHolder.textShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_text_show);
            cbxdyViewHolder.imageShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_image_show);
            cbxdyViewHolder.textShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            cbxdyViewHolder.imageShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            cbxdyViewHolder.orderNumberText=(TextView)view.findViewById(R.id.djm_record_tv_order_number);
            cbxdyViewHolder.dateText=(TextView)view.findViewById(R.id.djm_record_tv_date);
            cbxdyViewHolder.powerText=(TextView)view.findViewById(R.id.djm_record_tv_power);
            cbxdyViewHolder.handleText=(TextView)view.findViewById(R.id.djm_record_tv_handle);
            cbxdyViewHolder.timeText=(TextView)view.findViewById(R.id.djm_record_tv_time);
            cbxdyViewHolder.scoreValueText=(TextView)view.findViewById(R.id.djm_record_tv_score_value);
            cbxdyViewHolder.scoreLevelText=(TextView)view.findViewById(R.id.djm_record_tv_score_level);
            cbxdyViewHolder.scoreRankingText=(TextView)view.findViewById(R.id.djm_record_tv_score_ranking);
            cbxdyViewHolder.lineChooseGroup=(RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            cbxdyViewHolder.powerChart=(LineChartViewItem_cbxdy_power)view.findViewById(R.id.djm_record_linechartviewitem_cbxdy_power);
            cbxdyViewHolder.handleChart=(LineChartViewItem_cbxdy_handle)view.findViewById(R.id.djm_record_linechartviewitem_cbxdy_handle);

            // A new row starts on the text side, with exactly one of the two layouts gone, which
            // is the state flipViews reads.
            cbxdyViewHolder.textShowLayout.setVisibility(View.VISIBLE);
            cbxdyViewHolder.imageShowLayout.setVisibility(View.GONE);
            // Both buttons call the same toggle. flipViews works out the direction itself, so
            // either tap shows whichever side is hidden. A duration of 0 flips with no visible
            // turn.
            cbxdyViewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(cbxdyViewHolder.textShowLayout, cbxdyViewHolder.imageShowLayout, 0);
                }
            });
            cbxdyViewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(cbxdyViewHolder.textShowLayout, cbxdyViewHolder.imageShowLayout, 0);
                }
            });
            // Storing the holder on the view lets a recycled row skip the findViewById calls; the
            // click handlers above already point at this same holder.
            view.setTag(cbxdyViewHolder);
        }else {
            view = convertView;
            // This cast works because every row this adapter hands out was inflated above and
            // tagged with a CbxdyViewHolder.
            cbxdyViewHolder = (CbxdyViewHolder) view.getTag();
        }

        // An exception in any step below ends binding early. Fields that were not reached stay
        // cleared.
        try {
            //设置图片翻转动画
            if(cbxdyViewHolder.textShowLayout.getVisibility()==View.GONE){
                // A recycled row that was left on the chart side is flipped back, so each bind
                // starts on the text side.
                flipViews(cbxdyViewHolder.textShowLayout,cbxdyViewHolder.imageShowLayout,0);
            }
            // Power is the default chart. On a new row no checked-change listener is attached yet
            // when this runs, so this call does not change chart visibility there.
            cbxdyViewHolder.lineChooseGroup.check(R.id.djm_record_rb_power);

            // Clear what a recycled row still shows before the new record is bound.
            cbxdyViewHolder.powerChart.setData(new ArrayList<Points>());
            cbxdyViewHolder.handleChart.setData(new ArrayList<Points>());
            cbxdyViewHolder.orderNumberText.setText("");
            cbxdyViewHolder.dateText.setText("");
            cbxdyViewHolder.handleText.setText("");
            cbxdyViewHolder.powerText.setText("");
            cbxdyViewHolder.timeText.setText("");

            //设置图形曲线
            String powerrecord = data.get(position).getPowerrecord();
            List<Points> powerPoints;
            if (!TextUtils.isEmpty(powerrecord)) {
                powerPoints = new com.google.gson.Gson().fromJson(powerrecord, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                powerPoints = new ArrayList<>();
            }
            cbxdyViewHolder.powerChart.setData(powerPoints);

            // The handle chart takes its points from temperaturerecord, parsed in the same way.
            String temperaturerecord = data.get(position).getTemperaturerecord();
            List<Points> handlePoints;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                handlePoints = new com.google.gson.Gson().fromJson(temperaturerecord, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                handlePoints = new ArrayList<>();
            }
            cbxdyViewHolder.handleChart.setData(handlePoints);

            // Set again on each bind. It captures this row's holder, which stays the same for the
            // row's lifetime, so each replacement behaves alike. Any id other than the two buttons
            // changes nothing.
            cbxdyViewHolder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_power:
                            cbxdyViewHolder.powerChart.setVisibility(View.VISIBLE);
                            cbxdyViewHolder.handleChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_handle:
                            cbxdyViewHolder.powerChart.setVisibility(View.GONE);
                            cbxdyViewHolder.handleChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //设置订单号
            String title=context.getString(R.string.Order_No_mao_hao)+data.get(position).getVerification();
            cbxdyViewHolder.orderNumberText.setText(title);

            //设置日期时间
            String times = data.get(position).getDate();
            // An empty date falls back to "0", so formatDate gets 0L instead of parseLong
            // throwing. A non-numeric date still throws NumberFormatException and ends the bind
            // here.
            if (TextUtils.isEmpty(times))
                times = "0";
            cbxdyViewHolder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(times)));

            //设置手法
            String handleValue=data.get(position).getTemperature();
            String handle="";
            if (!TextUtils.isEmpty(handleValue)) {
                if ("1".equalsIgnoreCase(handleValue)) {
                    handle="S";
                } else if ("2".equalsIgnoreCase(handleValue)) {
                    handle="D";
                }
            }
            cbxdyViewHolder.handleText.setText(handle);

            //设置强度
            cbxdyViewHolder.powerText.setText(data.get(position).getPower()+"");

            //设置使用时间
            String time = data.get(position).getTime();
            if (TextUtils.isEmpty(time))
                time = "0";
            cbxdyViewHolder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //设置分数等级
            cbxdyViewHolder.scoreValueText.setText("99");
            cbxdyViewHolder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            cbxdyViewHolder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds the views looked up once when a row is inflated. There is one holder per row view,
     * reused on every later bind of that row.
     */
    private class CbxdyViewHolder{
        private RelativeLayout textShowLayout,imageShowLayout;
        private ImageView textShowChange,imageShowChange;
        private TextView orderNumberText,dateText,powerText,handleText,timeText;
        private TextView scoreValueText,scoreLevelText,scoreRankingText;
        private RadioGroup lineChooseGroup;
        private LineChartViewItem_cbxdy_power powerChart;
        private LineChartViewItem_cbxdy_handle handleChart;
    }

}
