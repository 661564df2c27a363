/*
 * Lists usage records as rows that flip between a text summary and three line charts. getView
 * inflates a row once and keeps its views in a holder stored as the view's tag. On every call it
 * turns the row back to the text side, clears the old values, and parses three JSON point lists
 * from the record into the strength, frequency and temperature charts. A JSON list of mode codes
 * is turned by getMode into labels joined with "、" for the frequency text. A radio group shows one
 * chart at a time, and flipViews swaps the two sides for the tap handlers and the reset.
 */
package recordadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import com.dj.djmshare.ui.widget.LineChartViewItem_z1_frequency;
import com.dj.djmshare.ui.widget.LineChartViewItem_z1_strength;
import com.dj.djmshare.ui.widget.LineChartViewItem_z1_temperature;

import java.util.ArrayList;
import java.util.List;

public class RecordZ1Adapter extends BaseAdapter {

    /**
     * Held as passed in, not copied; each adapter method reads a record from it by position.
     */
    private List<QueryRecordData> data;
    private Context context;

    public RecordZ1Adapter(Context context, List<QueryRecordData> data) {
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
        // The side that is not gone is the one hidden. Example: text shown, image gone, so the
        // text turns out and the image turns in.
        if (textShowLayout.getVisibility() != View.GONE) {
            visibleView=imageShowLayout;
            goneView=textShowLayout;
        } else {
            visibleView=textShowLayout;
            goneView=imageShowLayout;
        }
        // The outgoing side turns from 0 to 90 degrees, which is edge-on. The incoming side then
        // turns from -90 to 0, starting from the opposite edge.
        final ObjectAnimator visToInvis=ObjectAnimator.ofFloat(goneView,"rotationY",0f,90f);
        final ObjectAnimator InvisToVis=ObjectAnimator.ofFloat(visibleView,"rotationY",-90f,0f);
        visToInvis.setDuration(animateDuration);
        InvisToVis.setDuration(animateDuration);
        // The visibility swap waits for the end of the first turn, so the outgoing side disappears
        // only once it is edge-on.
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

    /**
     * Codes 1 to 5 map to the mode_02 to mode_06 resources, and code 6 maps to mode_01. Any other
     * code returns an empty string, which the frequency loop treats as no label.
     */
    private String getMode(int mode){
        String modeStr = "";
        switch (mode){
            case 1:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_02);
                break;
            case 2:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_03);
                break;
            case 3:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_04);
                break;
            case 4:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_05);
                break;
            case 5:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_06);
                break;
            case 6:
                modeStr = context.getResources().getString(R.string.djm_z1_record_zxt_mode_01);
                break;
        }
        return modeStr;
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
        // The id is just the position, so it belongs to the list slot rather than to the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Z1ViewHolder z1ViewHolder;
        View view;
        // Only a new row is inflated, looked up and wired; a recycled row brings its holder back
        // from the tag.
        if(convertView==null){
            z1ViewHolder=new Z1ViewHolder();
            // Inflated with no parent, so the list does not set the row root's layout params.
            view=LayoutInflater.from(context).inflate(R.layout.djm_fragment_record_item_z1,null);
            z1ViewHolder.textShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_text_show);
            z1ViewHolder.imageShowLayout=(RelativeLayout)view.findViewById(R.id.djm_record_rl_image_show);
            z1ViewHolder.textShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_text_show_change);
            z1ViewHolder.imageShowChange=(ImageView) view.findViewById(R.id.djm_record_iv_image_show_change);
            z1ViewHolder.orderNumberText=(TextView)view.findViewById(R.id.djm_record_tv_order_number);
            z1ViewHolder.dateText=(TextView)view.findViewById(R.id.djm_record_tv_date);
            z1ViewHolder.frequencyText=(TextView)view.findViewById(R.id.djm_record_tv_frequency);
            z1ViewHolder.strengthText=(TextView)view.findViewById(R.id.djm_record_tv_strength);
            z1ViewHolder.timeText=(TextView)view.findViewById(R.id.djm_record_tv_time);
            z1ViewHolder.scoreValueText=(TextView)view.findViewById(R.id.djm_record_tv_score_value);
            z1ViewHolder.scoreLevelText=(TextView)view.findViewById(R.id.djm_record_tv_score_level);
            z1ViewHolder.scoreRankingText=(TextView)view.findViewById(R.id.djm_record_tv_score_ranking);
            z1ViewHolder.lineChooseGroup=(RadioGroup) view.findViewById(R.id.djm_record_rg_line_choose);
            z1ViewHolder.strengthChart=(LineChartViewItem_z1_strength) view.findViewById(R.id.djm_record_linechartviewitem_z1_strength);
            z1ViewHolder.frequencyChart=(LineChartViewItem_z1_frequency) view.findViewById(R.id.djm_record_linechartviewitem_z1_frequency);
            z1ViewHolder.temperatureChart=(LineChartViewItem_z1_temperature) view.findViewById(R.id.djm_record_linechartviewitem_z1_temperature);

            // Every new row starts on the text side with the chart side gone, the state that
            // flipViews reads.
            z1ViewHolder.textShowLayout.setVisibility(View.VISIBLE);
            z1ViewHolder.imageShowLayout.setVisibility(View.GONE);
            // Both buttons call the same toggle, and flipViews picks the direction, so either tap
            // shows the hidden side. A duration of 0 gives no visible turn.
            z1ViewHolder.textShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(z1ViewHolder.textShowLayout, z1ViewHolder.imageShowLayout, 0);
                }
            });
            z1ViewHolder.imageShowChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(z1ViewHolder.textShowLayout, z1ViewHolder.imageShowLayout, 0);
                }
            });
            // The tag keeps the holder with the view for recycling, and the click handlers already
            // refer to the same holder.
            view.setTag(z1ViewHolder);
        }else {
            view = convertView;
            // This cast holds because every row this adapter inflates is tagged with a
            // Z1ViewHolder.
            z1ViewHolder = (Z1ViewHolder) view.getTag();
        }

        // Any exception stops the rest of this bind. Fields after the failing step stay cleared.
        try {
            //设置图片翻转动画
            if(z1ViewHolder.textShowLayout.getVisibility()==View.GONE){
                // A recycled row still on the chart side is flipped back, so each bind starts on
                // the text side.
                flipViews(z1ViewHolder.textShowLayout,z1ViewHolder.imageShowLayout,0);
            }
            // strength is the default chart. On a new row no checked-change listener is attached
            // yet, so this call does not set chart visibility there.
            z1ViewHolder.lineChooseGroup.check(R.id.djm_record_rb_strength);

            // Clear what a recycled row still shows before the new record is bound.
            z1ViewHolder.strengthChart.setData(new ArrayList<Points>());
            z1ViewHolder.frequencyChart.setData(new ArrayList<Points>());
            z1ViewHolder.temperatureChart.setData(new ArrayList<Points>());
            z1ViewHolder.orderNumberText.setText("");
            z1ViewHolder.dateText.setText("");
            z1ViewHolder.frequencyText.setText("");
            z1ViewHolder.strengthText.setText("");
            z1ViewHolder.timeText.setText("");

            //设置图形曲线
            String powerrecord = data.get(position).getPowerrecord();
            List<Points> strengthPoints;
            if (!TextUtils.isEmpty(powerrecord)) {
                strengthPoints = new com.google.gson.Gson().fromJson(powerrecord, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                strengthPoints = new ArrayList<>();
            }
            z1ViewHolder.strengthChart.setData(strengthPoints);

            // The frequency chart reads temperaturerecord, and the temperature chart below reads
            // the record field. This pairing decides which series each chart shows.
            String temperaturerecord = data.get(position).getTemperaturerecord();
            List<Points> frequencyPoints;
            if (!TextUtils.isEmpty(temperaturerecord)) {
                frequencyPoints = new com.google.gson.Gson().fromJson(temperaturerecord, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                frequencyPoints = new ArrayList<>();
            }
            z1ViewHolder.frequencyChart.setData(frequencyPoints);

            String record = data.get(position).getRecord();
            List<Points> temperaturePoints;
            if (!TextUtils.isEmpty(record)) {
                temperaturePoints = new com.google.gson.Gson().fromJson(record, new com.google.gson.reflect.TypeToken<List<Points>>() {
                }.getType());
            } else {
                temperaturePoints = new ArrayList<>();
            }
            z1ViewHolder.temperatureChart.setData(temperaturePoints);

            // Each case makes exactly one of the three charts visible and hides the other two. Any
            // other id changes nothing. The listener is replaced on each bind with one that uses
            // the same holder.
            z1ViewHolder.lineChooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.djm_record_rb_strength:
                            z1ViewHolder.strengthChart.setVisibility(View.VISIBLE);
                            z1ViewHolder.frequencyChart.setVisibility(View.GONE);
                            z1ViewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_frequency:
                            z1ViewHolder.strengthChart.setVisibility(View.GONE);
                            z1ViewHolder.frequencyChart.setVisibility(View.VISIBLE);
                            z1ViewHolder.temperatureChart.setVisibility(View.GONE);
                            break;
                        case R.id.djm_record_rb_temperature:
                            z1ViewHolder.strengthChart.setVisibility(View.GONE);
                            z1ViewHolder.frequencyChart.setVisibility(View.GONE);
                            z1ViewHolder.temperatureChart.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //设置订单号
            String title=context.getString(R.string.Order_No_mao_hao)+data.get(position).getVerification();
            z1ViewHolder.orderNumberText.setText(title);

            //设置日期时间
            String times = data.get(position).getDate();
            // An empty date becomes "0" so that parseLong gets a number. Non-numeric text throws
            // and ends the bind at this step.
            if (TextUtils.isEmpty(times))
                times = "0";
            z1ViewHolder.dateText.setText(DateFormatUtils.formatDate(Long.parseLong(times)));

            //设置频率
            String frequency=data.get(position).getTemperature();
            List<Integer> frequency_lt;
            if (!TextUtils.isEmpty(frequency)) {
                frequency_lt= new com.google.gson.Gson().fromJson(frequency, new com.google.gson.reflect.TypeToken<List<Integer>>() {
                }.getType());
            } else {
                frequency_lt = new ArrayList<>();
            }
            StringBuilder frequencyStr= new StringBuilder();
            // An empty code list skips the loop and leaves the frequency text empty.
            if (!frequency_lt.isEmpty()){
                // Each code goes through getMode, and codes with no label are skipped, so no empty
                // entry or doubled separator appears. Example: [6, 1] appends the mode_01 label,
                // "、", the mode_02 label, "、".
                for (int i = 0; i < frequency_lt.size(); i++) {
                    String str = getMode(frequency_lt.get(i));
                    if(!TextUtils.isEmpty(str)){
                        frequencyStr.append(str).append("、");
                    }
                }
                // This removes the trailing "、". If no code maps to a label, there is none and the
                // text stays empty.
                if (frequencyStr.length() > 0) {
                    // lastIndexOf finds the separator appended last, because each appended label
                    // is followed by one. So [6, 1] ends as the mode_01 label, "、", the mode_02
                    // label.
                    frequencyStr =new StringBuilder(frequencyStr.substring(0, frequencyStr.lastIndexOf("、")));
                }
            }
            z1ViewHolder.frequencyText.setText(frequencyStr.toString());

            //设置强度
            z1ViewHolder.strengthText.setText(data.get(position).getPower());

            //设置使用时间
            String time = data.get(position).getTime();
            // An empty time falls back to "0" before formatDurationHms, as the date does.
            if (TextUtils.isEmpty(time))
                time = "0";
            z1ViewHolder.timeText.setText(DateFormatUtils.formatDurationHms(Long.parseLong(time)));

            //设置分数等级
            z1ViewHolder.scoreValueText.setText("99");
            z1ViewHolder.scoreLevelText.setText(context.getString(R.string.djm_jbs_record_points_And_Excellent));
            z1ViewHolder.scoreRankingText.setText(R.string.djm_record_Top_one_in_China_region);

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds the views looked up once per inflated row, with one holder per row view reused on
     * every later bind of that row.
     */
    private class Z1ViewHolder{
        private RelativeLayout textShowLayout,imageShowLayout;
        private ImageView textShowChange,imageShowChange;
        private TextView orderNumberText,dateText,frequencyText,strengthText,timeText;
        private TextView scoreValueText,scoreLevelText,scoreRankingText;
        private RadioGroup lineChooseGroup;
        private LineChartViewItem_z1_strength strengthChart;
        private LineChartViewItem_z1_frequency frequencyChart;
        private LineChartViewItem_z1_temperature temperatureChart;
    }

}
